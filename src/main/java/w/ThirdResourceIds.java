package w;

/**
 * Holds the generated id of mainStackFragment1 from this package's R class.
 */
public final class ThirdResourceIds
{

    //region Static Fields

    public final static int resourceId = R.id.mainStackFragment1;

    //endregion

}
