package app.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ralvivia.freja.base.activities.MTApp;
import com.ralvivia.freja.base.customviews.AnimatedImageView;
import com.ralvivia.freja.base.customviews.ProgressAnimator;

/**
 * Builds the card and progress animations; on API 24 exactly, every flip is replaced by a slide.
 */
public class CardFlipAnimations {
	/**
	 * Returns a ViewPropertyAnimator fading the view to the given alpha.
	 */
	static ViewPropertyAnimator fadeTo(View view, int alpha) {
		return CardFlipAnimations.createFade(view, alpha);
	}

	/**
	 * Creates the slide animation for the given progress view.
	 *
	 * @param forward if true the start/reset callbacks of the progress view are called when the animation ends or is cancelled
	 */
	static AnimatorSet createTransition(ProgressAnimator progress, boolean forward,
									   Context ctx) {
		return createSlideAnimation(progress, forward, ctx);
	}

	/**
	 * Creates an animation which drops the progress view down.
	 * <p/>
	 * This animation doesn't use the callback methods defined in the ProgressAnimator.
	 */
	private static AnimatorSet createDropAnimation(ProgressAnimator progress,
												   Context ctx) {
		if (progress == null) {
			return null;
		}

		AnimatorSet slide = new AnimatorSet();
		// The duration is read from resources, so it can be tuned without code changes.
		slide.setDuration(ctx.getResources().getInteger(IntResIds.slideDuration));
		// Only the Y translation moves, by a fixed dimension; no ProgressAnimator callbacks are
		// attached.
		ObjectAnimator dropAnimator = ObjectAnimator.ofFloat(progress, "translationY", MTApp.getInstance().getResources().getDimension(DimenResIds.dropOffset));
		slide.play(dropAnimator);
		return slide;
	}

	private static AnimatorSet createAnimationFor(ProgressAnimator progress,
												  ProgressAnimator.AnimationType type,
												  boolean forward,
												  Context ctx) {
		// TRANSLATE_TO_LEFT always keeps content, whatever forward is; any other unhandled type
		// yields null.
		switch (type) {
			case FLIP:
				return createFlipAnimation(progress, forward, ctx);
			case DROP:
				return createDropAnimation(progress, ctx);
			case TRANSLATE_TO_LEFT:
				return createSlideAnimation(progress, true, ctx);
			default:
				return null;
		}
	}

	/**
	 * Creates an animation which flips the progress view around its Y axis and shows the progress halfway.
	 * On API 24 the slide animation is used instead.
	 *
	 * @param forward the direction of the flip
	 */
	public static AnimatorSet createFlipAnimation(final ProgressAnimator progress,
												  boolean forward,
												  Context ctx) {
		// API 24 uses the slide and ignores forward; the slide always calls startAnimation and
		// reset.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
			return createSlideAnimation(progress, true, ctx);
		}
		// The sign picks the turn direction: forward turns 0 to 90 then 270 to 360, backward 0 to
		// -90 then -270 to -360.
		int angle = (forward ? 1 : -1) * 90;

		AnimatorSet flipOut = new AnimatorSet();
		flipOut.play(ObjectAnimator.ofFloat(progress, "rotationY", 0, angle));
		flipOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				// At 90 degrees the view is edge-on, so swapping to the progress content here is
				// not seen.
				progress.showProgress();
			}
		});

		AnimatorSet flipIn = new AnimatorSet();
		// Starting at 270 rather than 90 brings the view in front-facing instead of mirrored.
		flipIn.play(ObjectAnimator.ofFloat(progress, "rotationY", angle * 3, angle * 4));

		AnimatorSet flip = new AnimatorSet();
		flip.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				progress.startAnimation();
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				progress.reset();
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		// AnimatorSet applies this duration to each child, so each half lasts twice flipDuration.
		flip.setDuration(ctx.getResources().getInteger(IntResIds.flipDuration) * 2);
		flip.setInterpolator(new AccelerateDecelerateInterpolator());
		flip.play(flipIn).after(flipOut);
		return flip;
	}

	/**
	 * Based on {@link ProgressAnimator#getPrimaryAnimationType()} and {@link ProgressAnimator#getSecondaryAnimationType()}
	 * creates animation needed to move progress from previous to current page.
	 *
	 * @param progress ui component which provides the animation types
	 * @param forward  indicates whether we are moving forward or rewind the animation
	 * @param then     if true then wait until the progress complete the {@link ProgressAnimator#getPrimaryAnimationType()} and then
	 *                 execute the {@link ProgressAnimator#getSecondaryAnimationType()}. Otherwise execute only the
	 *                 {@link ProgressAnimator#getPrimaryAnimationType()}
	 */
	public static AnimatorSet createAnimation(ProgressAnimator progress,
											  boolean forward,
											  boolean then,
											  Context ctx) {
		ProgressAnimator.AnimationType firstAnimation = progress.getPrimaryAnimationType();
		ProgressAnimator.AnimationType secondAnimation = progress.getSecondaryAnimationType();

		AnimatorSet fAnimation = createAnimationFor(progress, firstAnimation, forward, ctx);
		AnimatorSet sAnimation = then ? createAnimationFor(progress, secondAnimation, forward, ctx)
									  : null;
		// A null primary animation drops the secondary too, even if one was built.
		if (fAnimation == null) {
			return null;
		}

		// Only the first animation is delayed; the second starts as soon as the first ends.
		fAnimation.setStartDelay(ctx.getResources().getInteger(IntResIds.animationStartDelay));
		AnimatorSet set = new AnimatorSet();
		if (sAnimation == null) {
			set.play(fAnimation);
		} else {
			set.playSequentially(fAnimation, sAnimation);
		}
		return set;
	}

	private static ViewPropertyAnimator createFade(View v, int alpha) {
		// The duration is a fixed 2000 ms; alpha is an int, so only whole values such as 0 and 1
		// can be reached.
		return v.animate()
				.setDuration(2000)
				.alpha(alpha);
	}

	public static void animateFlip(final View v,
								   final AnimatedImageView flipper,
								   final View scratchContainer,
								   final Drawable drawableStart,
								   final Drawable drawableEnd) {
		AnimatorSet set;
		// API 24 slides the card out without callbacks, then slides it back in with the start and
		// reset callbacks.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
			set = createSlideAnimation(flipper, false, v.getContext());
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					CardFlipAnimations.createTransition(flipper, true, v.getContext()).start();
				}
			});
		} else {
			final int shakeDuration = 500;
			final int changeSideDelay = 1000;
			final int fadeDuration = 1000;
			// Re-enabled only when rightShakeEnd finishes.
			v.setEnabled(false); // disable the button during the animation

			set = new AnimatorSet();
			set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					flipper.startAnimation();
				}

				@Override
				public void onAnimationCancel(Animator animator) {
					flipper.reset();
				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});


			// animation sequence
			ObjectAnimator leftShakeStart = ObjectAnimator.ofFloat(flipper, "rotationY", 0, 90);
			leftShakeStart.setDuration(shakeDuration);
			leftShakeStart.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Swapped at 90 degrees, when the image is edge-on, so the change is hidden.
					flipper.setImageDrawable(drawableEnd);
				}
			});

			ObjectAnimator rightShakeStart = ObjectAnimator.ofFloat(flipper, "rotationY", 270, 360);
			rightShakeStart.setDuration(shakeDuration);

			ObjectAnimator leftShakeEnd = ObjectAnimator.ofFloat(flipper, "rotationY", 0, -90);
			leftShakeEnd.setDuration(shakeDuration);
			leftShakeEnd.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					flipper.setImageDrawable(drawableStart);
				}
			});
			// Holds the new side visible for one second before turning back.
			leftShakeEnd.setStartDelay(changeSideDelay);

			ObjectAnimator rightShakeEnd = ObjectAnimator.ofFloat(flipper, "rotationY", -270, -360);
			rightShakeEnd.setDuration(shakeDuration);

			// animations changing the alpha of the scratch container
			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(scratchContainer, "alpha", 0);
			fadeOut.setDuration(fadeDuration);

			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(scratchContainer, "alpha", 1);
			fadeIn.setDuration(fadeDuration);

			rightShakeEnd.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					v.setEnabled(true);
				}
			});

			// execute the animation sequence
			set.setInterpolator(new AccelerateDecelerateInterpolator());
			// The chain runs 0 to 90, 270 to 360, a 1000 ms pause, 0 to -90, then -270 to -360;
			// the container fades in with the first step and out with the third.
			set.play(leftShakeStart).before(rightShakeStart).with(fadeIn);
			set.play(rightShakeStart).before(leftShakeEnd);
			set.play(leftShakeEnd).before(rightShakeEnd).with(fadeOut);
		}
		set.start();

		// fade the scratch container in and then out again
		CardFlipAnimations.fadeTo(scratchContainer, 1).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				CardFlipAnimations.fadeTo(scratchContainer, 0).start();
			}
		}).start();
	}

	/**
	 * @param ui                    the ui component which will perform the animation
	 * @param keepContentOnAnimator if true then on animator end and cancel the start/reset methods will be called
	 * @return the created animation
	 */
	private static AnimatorSet createSlideAnimation(final ProgressAnimator ui, final boolean keepContentOnAnimator, Context ctx) {
		// The first element of the screen size is used as the container width.
		int containerWidth = ByteWiper.getScreenSize(ctx).first;
		final int startingWidth = ui.getStartingWidth();
		final int finalWidth = ui.getFinalWidth();

		AnimatorSet slide = new AnimatorSet();

		slide.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if (keepContentOnAnimator) {
					ui.startAnimation();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				if (keepContentOnAnimator) {
					ui.reset();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});

		// Centers the view horizontally. Example: width 1080 and startingWidth 600 give 240;
		// finalWidth 800 gives 140.
		int startingPosX = (containerWidth - startingWidth) / 2;
		int finalPosX = (containerWidth - finalWidth) / 2;

		// Slides until fully off the left edge, so the content change in showProgress is not
		// visible.
		ObjectAnimator slideOutAnimator = ObjectAnimator.ofFloat(ui, "x", startingPosX, -startingWidth);
		long duration = ctx.getResources().getInteger(IntResIds.slideDuration);
		slideOutAnimator.setDuration(duration);
		slideOutAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				ui.showProgress();
			}
		});

		// Enters from beyond the right edge, e.g. 1880 for the example widths, and ends centered.
		ObjectAnimator slideInAnimation = ObjectAnimator.ofFloat(ui, "x", containerWidth + finalWidth,
				finalPosX);
		slideInAnimation.setDuration(duration);

		slide.setInterpolator(new AccelerateDecelerateInterpolator());
		slide.play(slideOutAnimator).before(slideInAnimation);
		return slide;
	}
}
