package app.res.sources;

import t0.Source;

/**
 * A source that stands for another, typed for a narrower item type.
 */
public final class SourceDelegate<T> implements Source<T>
{
    private final Source<? super T> source;

    private SourceDelegate(final Source<? super T> source)
    {
        this.source = source;
    }

    /**
     * Narrows the item type without a cast; the given source is held as is.
     */
    public static <T> Source<T> wrap(final Source<? super T> source)
    {
        return new SourceDelegate<T>(source);
    }
}
