/*
 * Drives SimpleAlertDialog under Robolectric with a real Activity. Each test sets content through
 * the public setters, shows the dialog, lets the main looper run, and then reads views, colours,
 * sizes and window backgrounds back. Shared helpers find views by id, tell which resource a
 * drawable came from, and click list rows, while Clicks records what listeners receive. The tests
 * cover the visibility of each part, button and item clicks for each list style, the look each
 * theme gives, and the choice of background.
 */
package com.oblano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblano.R;

@RunWith(RobolectricTestRunner.class)
public class SimpleAlertDialogTest {

    /**
     * A fresh activity for each test, made in setUp; it is the context of every dialog.
     */
    private Activity activity;

    /** Records each call of a listener as the dialog it was given and the "which" argument. */
    private static class Clicks implements DialogInterface.OnClickListener {
        /**
         * The two lists grow in step, one entry per call, so index i in each belongs to the same
         * click.
         */
        final List<DialogInterface> dialogs = new ArrayList<DialogInterface>();
        final List<Integer> which = new ArrayList<Integer>();

        public void onClick(DialogInterface dialog, int which) {
            dialogs.add(dialog);
            this.which.add(which);
        }
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs can attach their
        // windows to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Idling the main looper runs the work queued by show before a test reads views or sizes; the
     * dialog is returned for chaining.
     */
    private static SimpleAlertDialog show(SimpleAlertDialog dialog) {
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static int visibility(SimpleAlertDialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    private static String text(SimpleAlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric records the resource id a drawable was loaded from, which lets tests compare
     * drawables by id.
     */
    private static int createdFrom(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Only for views whose background is a plain colour; any other drawable type makes the cast
     * fail.
     */
    private static int color(SimpleAlertDialog dialog, int id) {
        return ((ColorDrawable) dialog.findViewById(id).getBackground()).getColor();
    }

    /**
     * Clicks the row through the ListView, so its choice mode updates the checks and the dialog's
     * item listener runs; getChildAt needs laid-out rows, so this is called only after show.
     */
    private static void clickItem(SimpleAlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void iconTitleAndMessageShowInTheirViews() {
        SimpleAlertDialog dialog = new SimpleAlertDialog(activity);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Delete");
        dialog.setMessage("Delete the file?");
        show(dialog);

        ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(android.R.drawable.ic_dialog_alert, createdFrom(icon.getDrawable()));
        // The icon's content description comes from the layout, not from any setter.
        assertEquals(activity.getString(R.string.sad__icon_description), icon.getContentDescription());
        assertEquals("Delete", text(dialog, R.id.title));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.header));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.bar_wrapper));
        assertEquals("Delete the file?", text(dialog, R.id.message));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.message));
    }

    @Test
    public void unsetIconTitleAndMessageAreGone() {
        SimpleAlertDialog titleOnly = new SimpleAlertDialog(activity);
        // This is Dialog's setTitle overload that takes a resource id; the assertion shows the
        // text still reaches the title view.
        titleOnly.setTitle(android.R.string.dialog_alert_title);
        show(titleOnly);
        assertEquals(activity.getString(android.R.string.dialog_alert_title), text(titleOnly, R.id.title));
        assertEquals(View.VISIBLE, visibility(titleOnly, R.id.header));
        assertEquals(View.GONE, visibility(titleOnly, R.id.icon));
        assertEquals(View.GONE, visibility(titleOnly, R.id.message));

        SimpleAlertDialog noHeader = new SimpleAlertDialog(activity);
        noHeader.setMessage("Saved");
        show(noHeader);
        // With neither an icon nor a title, the header and its separator wrapper are both gone.
        assertEquals(View.GONE, visibility(noHeader, R.id.header));
        assertEquals(View.GONE, visibility(noHeader, R.id.bar_wrapper));
    }

    @Test
    public void buttonClickCallsItsListenerThenDismisses() {
        Clicks clicks = new Clicks();
        SimpleAlertDialog dialog = new SimpleAlertDialog(activity);
        dialog.setPositiveButton("OK", clicks);
        dialog.setNegativeButton("Cancel", clicks);
        show(dialog);
        assertEquals("OK", text(dialog, R.id.button_positive_label));
        assertEquals("Cancel", text(dialog, R.id.button_negative_label));

        // Each click dismisses the dialog, so it is shown again before the negative click, and the
        // same Clicks records both calls.
        dialog.findViewById(R.id.button_positive).performClick();
        assertFalse(dialog.isShowing());
        show(dialog).findViewById(R.id.button_negative).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(dialog, dialog), clicks.dialogs);
        // The which values are the DialogInterface button constants, not list positions.
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks.which);

        // A null listener is skipped, but the click still dismisses the dialog.
        SimpleAlertDialog noListener = new SimpleAlertDialog(activity);
        noListener.setNegativeButton("Close", null);
        show(noListener).findViewById(R.id.button_negative).performClick();
        assertFalse(noListener.isShowing());
    }

    @Test
    public void buttonBarShowsOnlyTheSetButtons() {
        SimpleAlertDialog both = new SimpleAlertDialog(activity);
        both.setPositiveButton("Yes", null);
        both.setNegativeButton("No", null);
        show(both);
        assertEquals(View.VISIBLE, visibility(both, R.id.button_divider));

        SimpleAlertDialog one = new SimpleAlertDialog(activity);
        one.setNegativeButton("No", null);
        show(one);
        // With only the negative label set, only that button shows; the footer and top divider
        // remain, but the middle divider goes.
        assertEquals(View.GONE, visibility(one, R.id.button_positive));
        assertEquals(View.VISIBLE, visibility(one, R.id.button_negative));
        assertEquals(View.GONE, visibility(one, R.id.button_divider));
        assertEquals(View.VISIBLE, visibility(one, R.id.footer));
        assertEquals(View.VISIBLE, visibility(one, R.id.button_divider_top));

        SimpleAlertDialog none = new SimpleAlertDialog(activity);
        none.setMessage("Nothing to press");
        show(none);
        // With no button text at all, the footer and its top divider are both gone.
        assertEquals(View.GONE, visibility(none, R.id.footer));
        assertEquals(View.GONE, visibility(none, R.id.button_divider_top));
    }

    @Test
    public void customViewShowsInItsContainer() {
        SimpleAlertDialog dialog = new SimpleAlertDialog(activity);
        TextView own = new TextView(activity);
        dialog.setView(own);
        show(dialog);
        // The custom view is added directly to the container, so the container is its parent.
        assertSame(dialog.findViewById(R.id.view), own.getParent());
        assertEquals(View.VISIBLE, visibility(dialog, R.id.view));

        SimpleAlertDialog without = new SimpleAlertDialog(activity);
        without.setMessage("No view");
        show(without);
        // An empty container hides itself.
        assertEquals(View.GONE, visibility(without, R.id.view));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void themeGivesEveryPartItsLook() {
        Resources res = activity.getResources();
        // Each row holds a dialog, its text colour, divider colour, list selector and window
        // background; the first dialog uses the default dark theme and the second the light theme
        // by id.
        Object[][] themes = {
            { new SimpleAlertDialog(activity), R.color.sad__white, R.color.sad__holo_dark_divider,
                R.drawable.sad__list_selector_holo_dark, R.drawable.sad__dialog_top_holo_dark },
            { new SimpleAlertDialog(activity, R.style.Theme_SimpleAlertDialog_Light), R.color.sad__black,
                R.color.sad__holo_light_divider, R.drawable.sad__list_selector_holo_light,
                R.drawable.sad__dialog_top_holo_light },
        };
        for (Object[] theme : themes) {
            SimpleAlertDialog dialog = (SimpleAlertDialog) theme[0];
            // Setting every part makes background() return 1, so each theme is checked against its
            // top background.
            dialog.setTitle("Title");
            dialog.setMessage("Message");
            dialog.setPositiveButton("OK", null);
            dialog.setNegativeButton("Cancel", null);
            dialog.setItems(new CharSequence[] { "One" }, SimpleAlertDialog.SIMPLE_LIST_ITEM_REGULAR, null);
            show(dialog);
            // The title text and its bar are blue in both themes.
            int blue = res.getColor(R.color.sad__holo_blue);
            assertEquals(blue, ((TextView) dialog.findViewById(R.id.title)).getCurrentTextColor());
            assertEquals(blue, color(dialog, R.id.bar));
            assertEquals(4, dialog.findViewById(R.id.bar_wrapper).getHeight()); // 2dp at xhdpi
            // The message, both button labels and the first list row share the theme's text
            // colour; the row is a CheckedTextView, so the TextView cast holds.
            View[] texts = { dialog.findViewById(R.id.message), dialog.findViewById(R.id.button_positive_label),
                dialog.findViewById(R.id.button_negative_label), dialog.getListView().getChildAt(0) };
            for (View text : texts) {
                assertEquals(res.getColor((Integer) theme[1]), ((TextView) text).getCurrentTextColor());
            }
            assertEquals(res.getColor((Integer) theme[2]), color(dialog, R.id.button_divider_top));
            assertEquals(res.getColor((Integer) theme[2]), color(dialog, R.id.button_divider));
            assertEquals(theme[3], createdFrom(dialog.getListView().getSelector()));
            assertEquals(theme[4], background(dialog));
        }
    }

    private static int background(SimpleAlertDialog dialog) {
        return createdFrom(shadowOf(dialog.getWindow()).getBackgroundDrawable());
    }

    /** What shows, as title, message, buttons and list, and the background that it gets. */
    @Test
    public void backgroundFollowsWhatShows() {
        // Each row holds title, message, buttons, list and the expected background. In the third
        // row, only the message and list show, so background() picks bottom. In the fifth row,
        // message and buttons both show, so it falls through to full.
        Object[][] cases = {
            { true, true, true, true, R.drawable.sad__dialog_top_holo_dark },
            { false, false, false, true, R.drawable.sad__dialog_middle_holo_dark },
            { false, true, false, true, R.drawable.sad__dialog_bottom_holo_dark },
            { true, false, true, true, R.drawable.sad__dialog_bottom_holo_dark },
            { false, true, true, true, R.drawable.sad__dialog_full_holo_dark },
            { true, false, false, true, R.drawable.sad__dialog_full_holo_dark },
            { true, true, false, false, R.drawable.sad__dialog_full_holo_dark },
            { false, false, false, false, R.drawable.sad__dialog_full_holo_dark },
        };
        for (Object[] c : cases) {
            SimpleAlertDialog dialog = new SimpleAlertDialog(activity);
            if ((Boolean) c[0]) {
                dialog.setTitle("Title");
            }
            if ((Boolean) c[1]) {
                dialog.setMessage("Message");
            }
            if ((Boolean) c[2]) {
                // Only the positive button is set; one label is enough for the buttons to count as
                // shown.
                dialog.setPositiveButton("OK", null);
            }
            if ((Boolean) c[3]) {
                dialog.setItems(new CharSequence[] { "One", "Two" }, SimpleAlertDialog.SIMPLE_LIST_ITEM_REGULAR, null);
            }
            show(dialog);
            // Compares entry names, so a failure shows readable names, and the row itself is the
            // failure message.
            assertEquals(Arrays.toString(c), activity.getResources().getResourceEntryName((Integer) c[4]),
                    activity.getResources().getResourceEntryName(background(dialog)));
            dialog.dismiss();
        }
    }

    @Test
    public void regularItemClickCallsListenerThenDismisses() {
        Clicks clicks = new Clicks();
        SimpleAlertDialog dialog = new SimpleAlertDialog(activity);
        dialog.setItems(new CharSequence[] { "Red", "Green", "Blue" }, SimpleAlertDialog.SIMPLE_LIST_ITEM_REGULAR, clicks);
        show(dialog);
        ListView list = dialog.getListView();
        assertEquals(View.VISIBLE, list.getVisibility());
        // The regular style sets no choice mode and gives rows no check mark.
        assertEquals(ListView.CHOICE_MODE_NONE, list.getChoiceMode());
        CheckedTextView item = (CheckedTextView) list.getChildAt(1);
        assertEquals("Green", item.getText().toString());
        assertNull(item.getCheckMarkDrawable());

        // Position 1 reaches the listener as which, and the regular style then dismisses the
        // dialog.
        clickItem(dialog, 1);
        assertEquals(Arrays.asList(dialog), clicks.dialogs);
        assertEquals("[1]", clicks.which.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void singleChoiceItemClickChecksThatItemAloneAndStaysOpen() {
        Clicks clicks = new Clicks();
        SimpleAlertDialog dialog = new SimpleAlertDialog(activity);
        dialog.setItems(new CharSequence[] { "Small", "Large" }, SimpleAlertDialog.SIMPLE_LIST_ITEM_SINGLE_CHOICE, clicks);
        show(dialog);
        ListView list = dialog.getListView();
        assertEquals(ListView.CHOICE_MODE_SINGLE, list.getChoiceMode());
        // The single choice mark is the dark theme's indicator, which is the radio drawable.
        assertEquals(R.drawable.sad__btn_radio_holo_dark,
                createdFrom(((CheckedTextView) list.getChildAt(0)).getCheckMarkDrawable()));

        // The second click moves the single check from row 0 to row 1; the listener sees both
        // clicks and the dialog stays open.
        clickItem(dialog, 0);
        clickItem(dialog, 1);
        assertEquals(1, list.getCheckedItemPosition());
        assertFalse(((CheckedTextView) list.getChildAt(0)).isChecked());
        assertTrue(((CheckedTextView) list.getChildAt(1)).isChecked());
        assertEquals("[0, 1]", clicks.which.toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void multipleChoiceItemClickTogglesThatItemAndStaysOpen() {
        Clicks clicks = new Clicks();
        SimpleAlertDialog dialog = new SimpleAlertDialog(activity);
        dialog.setItems(new CharSequence[] { "Bread", "Milk", "Eggs" }, SimpleAlertDialog.SIMPLE_LIST_ITEM_MULTIPLE_CHOICE, clicks);
        // Row 1 is checked before show through the exposed ListView, and the row built later shows
        // it as checked.
        dialog.getListView().setItemChecked(1, true);
        show(dialog);
        ListView list = dialog.getListView();
        assertEquals(ListView.CHOICE_MODE_MULTIPLE, list.getChoiceMode());
        assertTrue(((CheckedTextView) list.getChildAt(1)).isChecked());
        Drawable mark = ((CheckedTextView) list.getChildAt(0)).getCheckMarkDrawable();
        // The expected mark is read from the same themed context the adapter used.
        TypedArray a = dialog.getContext().obtainStyledAttributes(
                new int[] { android.R.attr.listChoiceIndicatorMultiple });
        assertEquals(a.getResourceId(0, 0), createdFrom(mark));
        a.recycle();

        // Each click toggles its row: 0 on, 2 on, then 0 off again, while the preset row 1 stays
        // checked.
        clickItem(dialog, 0);
        clickItem(dialog, 2);
        clickItem(dialog, 0);
        assertFalse(list.getCheckedItemPositions().get(0));
        assertTrue(list.getCheckedItemPositions().get(1));
        assertTrue(list.getCheckedItemPositions().get(2));
        assertEquals("[0, 2, 0]", clicks.which.toString());
        assertTrue(dialog.isShowing());
    }
}
