package com.ralvivia.freja.base.customviews;

/**
 * Interface for animated progress views.
 */
public interface ProgressAnimator {

    /**
     * Callback for when progress has finished.
     */
    interface AnimationListener {

        /**
         * Called when animation is finished.
         */
        void onAnimationFinished();
    }

    /**
     * Starts progress animation.
     */
    void startAnimation();

    /**
     * Resets this {@link ProgressAnimator}.
     */
    void reset();

    /**
     * Reveals "real" progress (usually hidden view will be shown).
     */
    void showProgress();

    /**
     * Gets initial width of this {@link ProgressAnimator}.
     *
     * @return Initial width.
     */
    int getStartingWidth();

    /**
     * Gets final width this {@link ProgressAnimator}.
     *
     * @return Final width.
     */
    int getFinalWidth();

    /**
     * Gets {@link AnimationType} for primary (in) part of progress animation.
     *
     * @return Primary {@link AnimationType}.
     */
    AnimationType getPrimaryAnimationType();

    /**
     * Gets {@link AnimationType} for secondary (out) part of progress animation.
     *
     * @return Secondary {@link AnimationType}.
     */
    AnimationType getSecondaryAnimationType();

    /**
     * Type of animation, defined via xml style attribute
     */
    enum AnimationType {
        /**
         * Codes must equal the integer values of the XML attributes read by ProgressAnimatedView.
         */
        FLIP(0), DROP(1), TRANSLATE_TO_LEFT(2);

        int code;

        /**
         * Any code with no matching constant throws IllegalArgumentException, including the -1
         * used when an attribute is absent.
         */
        static AnimationType fromCode(int code) {
            for (AnimationType type : AnimationType.values()) {
                if (type.code == code) {
                    return type;
                }
            }
            throw new IllegalArgumentException();
        }

        private AnimationType(int code) {
            this.code = code;
        }
    }
}
