package u;

/**
 * Holds the generated id of mainStackFragment2 from this package's R class.
 */
public final class SecondResourceIds
{

    //region Static Fields

    public final static int resourceId = R.id.mainStackFragment2;

    //endregion

}
