package x;

/**
 * Fixed literal, not read from R, so regenerating resources won't update it.
 */
public final class FourthResourceIds
{

    //region Static Fields

    public final static int resourceId = 2131623972;

    //endregion

}
