/*
 * Runs MainActivity under Robolectric and finds views by their text or content description, since
 * the tests hold no view ids. Each test starts from a fresh activity built in start. Roll timing
 * is driven by idling the main looper, and a rebuilt activity must replace the activity field,
 * because every helper searches activity's window.
 */
package com.brirorio.diceflare;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives MainActivity through its views, found by the content descriptions the code gives them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so that recreatingKeepsTheScreen can rebuild the same activity through it.
     */
    private ActivityController<MainActivity> controller;
    private Activity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startShowsTwoD6OfThreeAndFive() {
        // The initial screen is fixed: a D6, two dice, showing 3 and 5.
        assertEquals("D6", text("Selected die: "));
        assertEquals("8", text("Total "));
        assertEquals(1, find("2D6 = 3 + 5").size());
        assertEquals(List.of("6-sided die: 3", "6-sided die: 5"), descriptions(faces()));
    }

    @Test
    public void pickingADieShowsThatDie() {
        click("Select a 20-sided die");

        assertEquals("D20", text("Selected die: "));
        assertEquals(1, find("2D20 ready").size());
        List<Integer> values = values(faces(), 20);
        assertEquals(2, values.size());
        assertEquals(values.get(0) + values.get(1), Integer.parseInt(text("Total ")));
    }

    @Test
    public void countStaysWithinOneToTwelve() {
        click("Add one die");
        assertEquals("3", text("Dice count: "));
        assertEquals(1, find("3D6 ready").size());
        assertEquals(3, faces().size());

        click("Remove one die");
        click("Remove one die");
        assertLimit("Remove one die", "1");
        for (int i = 1; i < 12; i++) {
            click("Add one die");
        }
        assertLimit("Add one die", "12");
    }

    /**
     * performClick still calls the click listener on a disabled view, so this also checks that the
     * handler ignores a press at the limit. The faces are compared by equals, which for views
     * means they must be the very same objects.
     */
    private void assertLimit(String button, String count) {
        assertFalse(find(button).get(0).isEnabled());
        List<View> faces = faces();
        click(button);
        assertEquals(count, text("Dice count: "));
        assertEquals(faces, faces());
    }

    @Test
    public void rollLocksTheControlsThenShowsTheRoll() {
        click("Select a 8-sided die");
        click("Add one die");
        click("Roll 3D8");

        // The button is still found by its description "Roll 3D8" while its text reads the rolling
        // label.
        assertEquals(activity.getString(R.string.action_rolling), text("Roll 3D8"));
        assertFalse(find("Select a 4-sided die").get(0).isEnabled());
        assertFalse(find("Add one die").get(0).isEnabled());
        // The click reaches the listener even though the button is disabled, and the die must stay
        // D8.
        click("Select a 4-sided die");
        assertEquals("D8", text("Selected die: "));

        // Advances the main looper's clock so that the delayed work of the roll runs and the
        // result appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(470));
        List<Integer> values = values(faces(), 8);
        assertEquals(1, find("3D8 = " + values.get(0) + " + " + values.get(1) + " + " + values.get(2)).size());
        assertEquals(values.get(0) + values.get(1) + values.get(2), Integer.parseInt(text("Total ")));
        assertTrue(find("Select a 4-sided die").get(0).isEnabled());
        assertTrue(find("Add one die").get(0).isEnabled());
        assertTrue(find("Roll 3D8").get(0).isEnabled());
    }

    @Test
    public void recreatingKeepsTheScreen() {
        click("Select a 12-sided die");
        click("Add one die");
        List<String> before = List.of(text("Selected die: "), text("Dice count: "), text("Total "), line());
        List<String> faces = descriptions(faces());

        // recreate destroys the old activity and builds a new one, so the field must be replaced
        // or the helpers would search the old window.
        activity = controller.recreate().get();

        assertEquals(before, List.of(text("Selected die: "), text("Dice count: "), text("Total "), line()));
        assertEquals(faces, descriptions(faces()));
    }

    @Test
    public void footerOpensTheStudioSite() {
        click("Open studio.example");

        // Robolectric records started activities instead of launching them, so the intent can be
        // read back here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://studio.example", intent.getDataString());
    }

    @Test
    public void bannerShowsOnLoadAndGoesOnFailure() {
        shadowOf(Looper.getMainLooper()).idle();
        // Depends on the layout: the content frame's first child is the root, and its third child
        // is the banner container.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup adContainer = (ViewGroup) root.getChildAt(2);
        assertEquals(View.VISIBLE, adContainer.getVisibility());
        AdView adView = (AdView) adContainer.getChildAt(0);

        // The stub AdView never fails by itself, so the failure is delivered by calling its
        // listener directly.
        adView.getAdListener().onAdFailedToLoad(new LoadAdError(3, "No fill"));

        assertEquals(View.GONE, adContainer.getVisibility());
        assertEquals(0, adContainer.getChildCount());
    }

    private List<View> find(String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches without regard to case and on part of the text or description,
        // so prefixes such as "Total " or "-sided die: " are enough; the order follows the view
        // tree.
        activity.getWindow().getDecorView().findViewsWithText(views, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return views;
    }

    private void click(String description) {
        // performClick returns false when the view has no click listener, so this also fails on a
        // view that does not respond.
        assertTrue(find(description).get(0).performClick());
    }

    /** The text of the first view whose content description holds the given words. */
    private String text(String description) {
        return ((TextView) find(description).get(0)).getText().toString();
    }

    /** The result line: the text view just below the total. */
    private String line() {
        View total = find("Total ").get(0);
        ViewGroup parent = (ViewGroup) total.getParent();
        // Depends on the result line being the sibling placed right after the total view in the
        // same parent.
        return ((TextView) parent.getChildAt(parent.indexOfChild(total) + 1)).getText().toString();
    }

    private List<View> faces() {
        // Each face carries a description such as "6-sided die: 3", so this prefix matches only
        // the faces.
        return find("-sided die: ");
    }

    private static List<String> descriptions(List<View> views) {
        ArrayList<String> descriptions = new ArrayList<>();
        for (View view : views) {
            descriptions.add(view.getContentDescription().toString());
        }
        return descriptions;
    }

    /** The faces' values, each checked to be a die of the given sides showing 1 to sides. */
    private static List<Integer> values(List<View> faces, int sides) {
        ArrayList<Integer> values = new ArrayList<>();
        for (String description : descriptions(faces)) {
            assertTrue(description, description.startsWith(sides + "-sided die: "));
            // The value is everything after ": ", so "20-sided die: 17" gives 17.
            int value = Integer.parseInt(description.substring(description.indexOf(": ") + 2));
            assertTrue(description, value >= 1 && value <= sides);
            values.add(value);
        }
        return values;
    }
}
