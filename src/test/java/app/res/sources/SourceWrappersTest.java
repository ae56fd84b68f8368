/*
 * Checks that SourceWrappers.wrap returns a source for a given source, and that each of three
 * holder classes exposes the expected R.id value.
 */
package app.res.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.toro.lynxhandheld.R;
import t0.Source;

public class SourceWrappersTest
{
    @Test
    public void wrappersAndIdHoldersGiveWhatTheyName()
    {
        assertNotNull(SourceWrappers.wrap(new Source<Object>() {}));
        assertEquals(R.id.fragment2_textView, t.FirstResourceIds.resourceId);
        assertEquals(R.id.mainStackFragment2, u.SecondResourceIds.resourceId);
        assertEquals(R.id.mainStackFragment1, w.ThirdResourceIds.resourceId);
    }
}
