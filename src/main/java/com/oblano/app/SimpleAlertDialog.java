/*
 * Builds a dialog from one fixed layout, styles its parts once in the constructor from the dialog
 * theme's attributes, and lets callers fill in the icon, title, message, custom view, buttons and
 * list through setters that only store content and listeners. Every show runs onStart, which hides
 * each part left empty and then asks background() for one of four theme backgrounds based on what
 * stays visible. Button and list clicks go through handlers installed once in the constructor.
 * Those handlers read the listener fields and mListItemStyle when the click happens, so the
 * setters may be called in any order before showing.
 */
package com.oblano.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblano.R;

/**
 * A Holo-style alert dialog with an icon and a title, a message, a custom view,
 * a list of items and a positive and a negative button. Its look comes from the
 * attributes of {@link R.styleable#SimpleAlertDialogStyle} in its theme:
 * {@link R.style#Theme_SimpleAlertDialog} (dark, the default) or
 * {@link R.style#Theme_SimpleAlertDialog_Light}.
 */
public class SimpleAlertDialog extends Dialog {

    /** List items with no mark; a click dismisses the dialog. */
    public static final int SIMPLE_LIST_ITEM_REGULAR = 0;
    /** List items with a single choice mark ({@link R.attr#sadListChoiceIndicatorSingle}). */
    public static final int SIMPLE_LIST_ITEM_SINGLE_CHOICE = 1;
    /** List items with the platform's multiple choice mark. */
    public static final int SIMPLE_LIST_ITEM_MULTIPLE_CHOICE = 2;

    /**
     * Views of the layout, found once right after setContentView; the setters write into them and
     * onStart switches their visibility.
     */
    private final View mHeader;
    private final ImageView mIcon;
    private final TextView mTitle;
    private final View mBarWrapper;
    private final TextView mMessage;
    private final ViewGroup mView;
    private final ListView mList;
    private final View mButtonDividerTop;
    private final View mFooter;
    private final View mButtonPositive;
    private final TextView mButtonPositiveLabel;
    private final View mButtonDivider;
    private final View mButtonNegative;
    private final TextView mButtonNegativeLabel;

    /**
     * Resource ids read from the theme in the constructor and used by ItemAdapter when it builds
     * rows; 0 if the theme leaves the attribute out.
     */
    private final int mListItemTextStyle;
    private final int mListChoiceIndicatorSingle;
    /**
     * Window background ids, indexed the way background() returns them: 0 full, 1 top, 2 middle, 3
     * bottom.
     */
    private final int[] mBackgrounds = new int[4];

    /**
     * Set by setIcon; onStart decides whether the icon shows from this flag, not from the
     * ImageView's drawable.
     */
    private boolean mHasIcon;
    /**
     * One of the SIMPLE_LIST_ITEM_ constants, starting at 0 (regular); it decides the check mark
     * of new rows and whether an item click dismisses.
     */
    private int mListItemStyle;
    /**
     * Each may be null; the click handlers skip a null listener but still act on the click.
     */
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;
    private DialogInterface.OnClickListener mListListener;

    /**
     * Uses the theme named by the context's simpleAlertDialogStyle attribute, or the dark theme
     * when the context has none.
     */
    public SimpleAlertDialog(Context context) {
        this(context, resolveTheme(context));
    }

    public SimpleAlertDialog(Context context, int theme) {
        super(context, theme);
        // The content view must be set before the findViewById calls below, or every lookup
        // returns null.
        setContentView(R.layout.sad__dialog_simple);

        mHeader = findViewById(R.id.header);
        mIcon = (ImageView) findViewById(R.id.icon);
        mTitle = (TextView) findViewById(R.id.title);
        mBarWrapper = findViewById(R.id.bar_wrapper);
        mMessage = (TextView) findViewById(R.id.message);
        mView = (ViewGroup) findViewById(R.id.view);
        mList = (ListView) findViewById(R.id.list);
        mButtonDividerTop = findViewById(R.id.button_divider_top);
        mFooter = findViewById(R.id.footer);
        mButtonPositive = findViewById(R.id.button_positive);
        mButtonPositiveLabel = (TextView) findViewById(R.id.button_positive_label);
        mButtonDivider = findViewById(R.id.button_divider);
        mButtonNegative = findViewById(R.id.button_negative);
        mButtonNegativeLabel = (TextView) findViewById(R.id.button_negative_label);

        // A Dialog built with a theme id wraps its context in that theme, so the attributes read
        // below come from the dialog theme rather than the caller's.
        Context themed = getContext();
        TypedArray a = themed.obtainStyledAttributes(R.styleable.SimpleAlertDialogStyle);
        mTitle.setTextAppearance(themed, a.getResourceId(R.styleable.SimpleAlertDialogStyle_sadTitleTextStyle, 0));
        mMessage.setTextAppearance(themed, a.getResourceId(R.styleable.SimpleAlertDialogStyle_sadMessageTextStyle, 0));
        int buttonTextStyle = a.getResourceId(R.styleable.SimpleAlertDialogStyle_sadButtonTextStyle, 0);
        mButtonPositiveLabel.setTextAppearance(themed, buttonTextStyle);
        mButtonNegativeLabel.setTextAppearance(themed, buttonTextStyle);
        mListItemTextStyle = a.getResourceId(R.styleable.SimpleAlertDialogStyle_sadListItemTextStyle, 0);
        mListChoiceIndicatorSingle = a.getResourceId(R.styleable.SimpleAlertDialogStyle_sadListChoiceIndicatorSingle, 0);
        mList.setSelector(a.getResourceId(R.styleable.SimpleAlertDialogStyle_sadListSelectorBackground, 0));

        findViewById(R.id.bar).setBackgroundResource(
                a.getResourceId(R.styleable.SimpleAlertDialogStyle_sadTitleSeparatorBackground, 0));
        // The separator is centred (layout_gravity) in its wrapper of the theme's height, in dp.
        float separatorHeight = a.getFloat(R.styleable.SimpleAlertDialogStyle_sadTitleSeparatorHeight, 0);
        // Converts dp to pixels: a theme value of 2 at xhdpi density 2.0 gives round(4.0) = 4
        // pixels, and at density 1.5 gives round(3.0) = 3.
        mBarWrapper.getLayoutParams().height =
                Math.round(separatorHeight * themed.getResources().getDisplayMetrics().density);

        mButtonDividerTop.setBackgroundResource(
                a.getResourceId(R.styleable.SimpleAlertDialogStyle_sadButtonTopDividerBackground, 0));
        mButtonDivider.setBackgroundResource(
                a.getResourceId(R.styleable.SimpleAlertDialogStyle_sadButtonVerticalDividerBackground, 0));

        // Any attribute missing from the theme yields id 0 here.
        mBackgrounds[0] = a.getResourceId(R.styleable.SimpleAlertDialogStyle_sadBackgroundFull, 0);
        mBackgrounds[1] = a.getResourceId(R.styleable.SimpleAlertDialogStyle_sadBackgroundTop, 0);
        mBackgrounds[2] = a.getResourceId(R.styleable.SimpleAlertDialogStyle_sadBackgroundMiddle, 0);
        mBackgrounds[3] = a.getResourceId(R.styleable.SimpleAlertDialogStyle_sadBackgroundBottom, 0);
        // Every read from a must come before this call, because a recycled TypedArray may not be
        // used again.
        a.recycle();

        // The listener runs first, while the dialog is still showing, and the dialog is dismissed
        // afterwards whether or not a listener is set.
        mButtonPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(SimpleAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        });
        mButtonNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(SimpleAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            }
        });
        // The listener receives the adapter position as which. Single and multiple choice rows
        // leave the dialog open, so the ListView's choice mode can check or toggle rows across
        // several clicks.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListListener != null) {
                    mListListener.onClick(SimpleAlertDialog.this, position);
                }
                if (mListItemStyle == SIMPLE_LIST_ITEM_REGULAR) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Static because it runs as the argument of this(...), before the instance exists, and reads
     * the caller's context rather than the themed one.
     */
    private static int resolveTheme(Context context) {
        TypedArray a = context.obtainStyledAttributes(R.styleable.SimpleAlertDialog);
        int theme = a.getResourceId(R.styleable.SimpleAlertDialog_simpleAlertDialogStyle,
                R.style.Theme_SimpleAlertDialog);
        a.recycle();
        return theme;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    /**
     * An id of 0 hides the icon at the next show; any other id shows it, and also makes the header
     * show even with no title text.
     */
    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
        mHasIcon = resId != 0;
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    /**
     * Holds at most one custom view: any earlier one is removed first, and null only clears the
     * container. The view fills the width and takes its own height.
     */
    public void setView(View view) {
        mView.removeAllViews();
        if (view != null) {
            mView.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mButtonPositiveLabel.setText(text);
        mPositiveListener = listener;
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mButtonNegativeLabel.setText(text);
        mNegativeListener = listener;
    }

    /**
     * Shows the items in the list, in one of the styles {@link #SIMPLE_LIST_ITEM_REGULAR},
     * {@link #SIMPLE_LIST_ITEM_SINGLE_CHOICE} and {@link #SIMPLE_LIST_ITEM_MULTIPLE_CHOICE};
     * the listener is told the position of each item clicked.
     */
    public void setItems(CharSequence[] items, int listItemStyle, DialogInterface.OnClickListener listener) {
        // Stored before the adapter is set, because ItemAdapter reads the style when it builds
        // each row.
        mListItemStyle = listItemStyle;
        mListListener = listener;
        // Maps the style to the ListView's choice mode; any value that is neither choice constant
        // gets CHOICE_MODE_NONE.
        mList.setChoiceMode(listItemStyle == SIMPLE_LIST_ITEM_SINGLE_CHOICE ? ListView.CHOICE_MODE_SINGLE
                : listItemStyle == SIMPLE_LIST_ITEM_MULTIPLE_CHOICE ? ListView.CHOICE_MODE_MULTIPLE
                : ListView.CHOICE_MODE_NONE);
        // A null array removes the adapter and an empty array leaves an empty one; onStart hides
        // the list in both cases.
        mList.setAdapter(items == null ? null : new ItemAdapter(getContext(), items));
    }

    /**
     * Exposes the ListView, for example to preset checked items before showing or to read checked
     * positions afterwards.
     */
    public ListView getListView() {
        return mList;
    }

    @Override
    protected void onStart() {
        // Runs on every show, so content changed between a dismiss and the next show takes effect.
        // The title part counts as shown when an icon is set or the title text is non-empty.
        super.onStart();
        boolean title = mHasIcon || !TextUtils.isEmpty(mTitle.getText());
        boolean message = !TextUtils.isEmpty(mMessage.getText());
        boolean positive = !TextUtils.isEmpty(mButtonPositiveLabel.getText());
        boolean negative = !TextUtils.isEmpty(mButtonNegativeLabel.getText());
        boolean buttons = positive || negative;
        // The list counts only if it has an adapter with at least one item.
        boolean list = mList.getAdapter() != null && !mList.getAdapter().isEmpty();

        mHeader.setVisibility(title ? View.VISIBLE : View.GONE);
        // The separator bar follows the header: with neither an icon nor a title, both are gone.
        mBarWrapper.setVisibility(title ? View.VISIBLE : View.GONE);
        mIcon.setVisibility(mHasIcon ? View.VISIBLE : View.GONE);
        mMessage.setVisibility(message ? View.VISIBLE : View.GONE);
        mView.setVisibility(mView.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        mList.setVisibility(list ? View.VISIBLE : View.GONE);
        mButtonPositive.setVisibility(positive ? View.VISIBLE : View.GONE);
        mButtonNegative.setVisibility(negative ? View.VISIBLE : View.GONE);
        // The divider between the buttons shows only when both buttons do; with one button, only
        // that button, the footer and the top divider appear.
        mButtonDivider.setVisibility(positive && negative ? View.VISIBLE : View.GONE);
        mButtonDividerTop.setVisibility(buttons ? View.VISIBLE : View.GONE);
        mFooter.setVisibility(buttons ? View.VISIBLE : View.GONE);

        // Runs after the visibility choices and uses the same four flags, so the background
        // matches what is shown.
        getWindow().setBackgroundDrawableResource(mBackgrounds[background(title, message, buttons, list)]);
    }

    /**
     * Which background shows: 0 full, 1 top, 2 middle or 3 bottom (the order of
     * mBackgrounds), by what of title, message, buttons and list shows.
     */
    static int background(boolean title, boolean message, boolean buttons, boolean list) {
        // Worked cases: title, message and buttons together give 1, even with a list; a list alone
        // gives 2; a list with buttons but no message gives 3; a title with a list and nothing
        // else gives 0.
        if (title && message && buttons) {
            return 1;
        }
        if (list && !title && !message && !buttons) {
            return 2;
        }
        // message != buttons holds when exactly one of the two shows; the title plays no part in
        // this rule.
        if (list && message != buttons) {
            return 3;
        }
        return 0;
    }

    /** Makes each item of the list a checkable text line in the list item style. */
    private class ItemAdapter extends ArrayAdapter<CharSequence> {

        /**
         * Passes 0 as the row layout because getView builds its own rows and never inflates one.
         */
        ItemAdapter(Context context, CharSequence[] items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; only a new row gets the text style, padding and
            // check mark, so the list style must be set before rows are built.
            CheckedTextView item = (CheckedTextView) convertView;
            if (item == null) {
                Context context = getContext();
                item = new CheckedTextView(context);
                item.setTextAppearance(context, mListItemTextStyle);
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setPadding(context.getResources().getDimensionPixelSize(R.dimen.sad__simple_list_item_padding_left), 0,
                        context.getResources().getDimensionPixelSize(R.dimen.sad__simple_list_item_padding_right), 0);
                if (mListItemStyle == SIMPLE_LIST_ITEM_SINGLE_CHOICE) {
                    item.setCheckMarkDrawable(mListChoiceIndicatorSingle);
                } else if (mListItemStyle == SIMPLE_LIST_ITEM_MULTIPLE_CHOICE) {
                    // The multiple choice mark comes from the platform attribute in the dialog's
                    // theme, not from a dialog attribute.
                    TypedArray a = context.obtainStyledAttributes(
                            new int[] { android.R.attr.listChoiceIndicatorMultiple });
                    item.setCheckMarkDrawable(a.getResourceId(0, 0));
                    a.recycle();
                }
            }
            // Only the text changes per position; the ListView sets the checked state itself from
            // its choice mode.
            item.setText(getItem(position));
            return item;
        }
    }
}
