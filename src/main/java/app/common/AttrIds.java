/*
 * Gathers styleable arrays and attribute indices from R.styleable for the custom views. Each int[]
 * lists the attributes a view reads, and each int after it is an index into that array for
 * TypedArray lookups. An index therefore means something only together with its own array.
 */
package app.common;

import com.ralvivia.freja.R;

/**
 * Styleables and their indices (R.styleable) under the names the code uses.
 */
public final class AttrIds {
    /**
     * AnimatedImageView's array; the three indices after it belong to it.
     */
    public static final int[] AnimatedImageView = R.styleable.AnimatedImageView;
    public static final int AnimatedImageView_backgroundImage = R.styleable.AnimatedImageView_backgroundImage;
    public static final int AnimatedImageView_primaryAnimation = R.styleable.AnimatedImageView_primaryAnimation;
    public static final int AnimatedImageView_secondaryAnimation = R.styleable.AnimatedImageView_secondaryAnimation;
    /**
     * KeyboardButton's array, followed by its background colour, icon and key-code indices.
     */
    public static final int[] KeyboardButton = R.styleable.KeyboardButton;
    public static final int KeyboardButton_backgroundColor = R.styleable.KeyboardButton_backgroundColor;
    public static final int KeyboardButton_icon = R.styleable.KeyboardButton_icon;
    public static final int KeyboardButton_keyCode = R.styleable.KeyboardButton_keyCode;
    /**
     * The index of listMode in the one-attribute array the transaction list reads from the theme.
     */
    public static final int listMode = R.styleable.BaseTheme_listMode;
    /**
     * These names differ from their attributes: primaryTypeAttr and secondaryTypeAttr index
     * ProgressAnimatedView, and the two message entries below index WittyProgressScreen.
     */
    public static final int[] progressAnimatedStyleable = R.styleable.ProgressAnimatedView;
    public static final int primaryTypeAttr = R.styleable.ProgressAnimatedView_primaryAnimation;
    public static final int secondaryTypeAttr = R.styleable.ProgressAnimatedView_secondaryAnimation;
    public static final int[] wittyStyleable = R.styleable.WittyProgressScreen;
    public static final int messageTopMarginAttr = R.styleable.WittyProgressScreen_messageTopMargin;
    public static final int messageColorAttr = R.styleable.WittyProgressScreen_messageColor;
    /**
     * TransactionsListView's array; the seven indices after it read swipe mode, the two actions,
     * the two offsets and the item and empty layouts.
     */
    public static final int[] transactionsListView = R.styleable.TransactionsListView;
    public static final int swipeMode = R.styleable.TransactionsListView_swipeMode;
    public static final int leftAction = R.styleable.TransactionsListView_leftAction;
    public static final int rightAction = R.styleable.TransactionsListView_rightAction;
    public static final int leftOffset = R.styleable.TransactionsListView_leftOffset;
    public static final int rightOffset = R.styleable.TransactionsListView_rightOffset;
    public static final int itemLayout = R.styleable.TransactionsListView_itemLayout;
    public static final int emptyLayout = R.styleable.TransactionsListView_emptyLayout;
}
