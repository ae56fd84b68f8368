package app.res.sources;

/**
 * Base of the source wrappers. No default source is set in this program.
 */
public class BaseSource
{
    public static Object fetchDefault()
    {
        // Always null; a caller must cope with having no default source.
        return null;
    }
}
