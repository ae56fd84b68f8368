/*
 * Static helpers that forward source wrapping and default fetching to other classes.
 */
package app.res.sources;

import t0.Source;

public final class SourceWrappers extends BaseSource
{

    //region Static Methods

    public static <T> Source <T> wrap(final Source<? super T> source)
    {
        return SourceDelegate.wrap(source);
    }

    public static Object fetchDefault()
    {
        // The BaseSource qualifier is needed because an unqualified call would reach this hiding
        // method and recurse forever.
        return BaseSource.fetchDefault();
    }

    //endregion

}
