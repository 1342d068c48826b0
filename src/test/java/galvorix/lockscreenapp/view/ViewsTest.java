package galvorix.lockscreenapp.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Views that no screen shows yet, built in code and driven by hand. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void actionBarMadeInCodeGivesItsListenerToItemsAddedLater() {
        CustomActionBar bar = new CustomActionBar(context());
        List<View> clicked = new ArrayList<View>();
        bar.setOnClickListener(clicked::add);
        ImageView item = new CustomActionBar.CustomActionBarItem(context(), null, "lock");
        bar.addItem(item);
        item.performClick();
        assertEquals(List.of(item), clicked);
    }
}
