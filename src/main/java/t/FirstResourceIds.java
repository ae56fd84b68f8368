package t;

/**
 * Holds the generated id of fragment2_textView from this package's R class.
 */
public final class FirstResourceIds
{

    //region Static Fields

    public final static int resourceId = R.id.fragment2_textView;

    //endregion

}
