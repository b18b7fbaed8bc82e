/*
 * ACTION_DOWN hit-tests the list's children to choose a row, storing its front view, back view and
 * position in fields that the later MOVE and UP events of the same gesture read. ACTION_MOVE
 * settles swipeState once per gesture, after a mostly sideways drag passes the touch slop, then
 * cancels the list's own handling and drags the view. ACTION_UP decides from fling speed or drag
 * distance whether to toggle the row and hands that to animateTranslation, which flips the stored
 * state when the animation ends. removeItemState keeps the lists aligned when rows are removed,
 * and the two offset setters decide how far an open back view sits.
 */
package app.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.ralvivia.freja.base.customviews.transactionsList.TransactionsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets list rows be dragged or flung sideways to reveal a back view, and later slid back. The open
 * state and open side are kept per position in openStates and openToRight.
 */
public class SwipeTouchListener implements View.OnTouchListener {

	public interface SwipeCallback {
		void onSwipe(boolean atTop, boolean lastItemVisible);
	}

	private static final String TAG = SwipeTouchListener.class.getSimpleName();
	/**
	 * In the default mode, only rightward movement of a closed row counts toward a swipe in
	 * ACTION_MOVE.
	 */
	private int swipeMode = SWIPE_MODE_RIGHT;
	private int leftViewId = 0;
	private int rightViewId = 0;
	private View frontView;
	private View backView;
	private View activeView;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private long animDuration;

	private Rect hitRect = new Rect();
	private boolean swiping;
	private VelocityTracker velocityTracker;
	private float leftOffset = 0f;
	private float rightOffset = 0f;
	private int pendingPosition;
	/**
	 * openStates marks a row as open, and openToRight holds the side it opened to (true means
	 * right). initStates must run before touches reach isOpen.
	 */
	private List<Boolean> openStates;
	private List<Boolean> openToRight;
	private boolean locked;

	private TransactionsListView listView;
	private int swipeState = UNDECIDED;

	/**
	 * 3 matches neither OPEN nor CLOSE, and 0 is NONE, so until the setters change these, every
	 * new swipe gets swipeState NONE.
	 */
	private int leftSwipeAction = 3;
	private int rightSwipeAction = 0;
	/**
	 * OPEN, CLOSE and NONE serve both as swipeState values and as swipe action codes.
	 */
	private static final int OPEN = 1;
	private static final int CLOSE = 2;
	private static final int NONE = 0;
	// No swipe state has been chosen for the current gesture yet
	private static final int UNDECIDED = 3;
	private static final int SWIPE_MODE_NONE = 0;
	private static final int SWIPE_MODE_BOTH = 1;
	private static final int SWIPE_MODE_RIGHT = 2;
	private static final int SWIPE_MODE_LEFT = 3;

	/**
	 * Guards the two state lists; Java monitors are reentrant, so the nested calls from
	 * closeIfOpen into isOpen and animateTranslation do not block themselves.
	 */
	private final Object lock = new Object();

	/**
	 * Starting below 2 makes onTouch read the real list width on the first touch, and keeps
	 * moveFront's division nonzero until then.
	 */
	private int viewWidth = 1;

	/**
	 * Raw screen X at ACTION_DOWN; every drag delta is measured from it.
	 */
	private float downX;

	public SwipeTouchListener(TransactionsListView listView, int leftViewId, int rightViewId) {

		this.leftViewId = leftViewId;
		this.rightViewId = rightViewId;

		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		this.touchSlop = vc.getScaledTouchSlop();
		this.minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		this.animDuration = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
	}

	/**
	 * Left openings translate toward negative X, so a leftOffset of 150 gives -150 and a
	 * rightOffset of 150 gives 150.
	 */
	private float getOffset(boolean right) {
		float offset;
		if (right) {
			offset = rightOffset;
		} else {
			offset = leftOffset;
			offset = -offset;
		}
		return offset;
	}

	private void setActiveView(View view) {
		if (view == null) {
			return;
		}

		activeView = view;
	}

	/**
	 * Calling with open=true on an open row slides it to 0 and toggles it closed when the
	 * animation ends; the side flag is not recorded for a row that ends up closed.
	 */
	private void closeIfOpen(final View backView, final int pos) {
		synchronized (lock) {
			if (isOpen(pos)) {
				animateTranslation(backView, true, false, pos);
			}
		}
	}

	/**
	 * Release animations run only when swipeState is NONE, which is the state used for
	 * already-open rows and unmatched actions.
	 */
	private void animateIfSettled(View backView, boolean open, boolean right, int position) {
		if (this.swipeState == NONE) {
			animateTranslation(backView, open, right, position);
		}
	}

	/**
	 * Positions beyond the list size read as closed, which covers rows added after initStates.
	 */
	private boolean isOpen(int position) {
		synchronized (lock) {
			if (openStates.size() <= position) {
				return false;
			}
			return openStates.get(position);
		}
	}

	private void setBackView(View view) {
		if (view == null) {
			return;
		}

		this.backView = view;
		// A tap on the back view closes the row if it is open, and otherwise reports the row as
		// selected; both use pendingPosition as it stands when the click fires.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (lock) {
					if (isOpen(pendingPosition)) {
						closeIfOpen(view, pendingPosition);
						return;
					}
				}
				listView.notifyItemSelected(pendingPosition);
			}
		});
	}

	/**
	 * The open flag means toggle: for a closed row, open=true targets the side offset, for example
	 * 200 for right; for an open row, open=true targets 0. With open=false the view returns to
	 * where it sat (0, or the stored side's offset).
	 */
	private void animateTranslation(final View backView, final boolean open, final boolean right, final int position) {
		int translationX = 0;
		synchronized (lock) {
			if (isOpen(position)) {
				if (open) {
					translationX = 0;
				} else {
					float offset = getOffset(openToRight.get(position));
					translationX = (int) offset;
				}
			} else {
				if (!open) {
					translationX = 0;
				} else {
					float offset = getOffset(right);
					translationX = (int) offset;
				}
			}
		}
		backView.animate()
				.translationX(translationX)
				.setDuration(animDuration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// resetInterceptState runs at the end of every animation, whether or not
						// the state changed.
						listView.resetInterceptState();
						if (open) {
							synchronized (lock) {
								// State flips only for toggling animations, and the side is
								// recorded only when the row becomes open.
								openStates.set(position, !openStates.get(position));
								if (openStates.get(position))
									openToRight.set(position, right);
							}
						}
					}
				});
	}

	private boolean isOpenToRight(int position) {
		synchronized (lock) {
			if (openToRight.size() <= position) {
				return false;
			}
			return openToRight.get(position);
		}
	}

	private void setFrontView(View view) {
		this.frontView = view;
	}

	public void setRightAction(int rightSwipeAction) {
		this.rightSwipeAction = rightSwipeAction;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	/**
	 * Creates a scroll listener to listen on list scrolls
	 *
	 * @param callback receives whether the list is at its top and whether its last item is visible
	 * @return scroll listener
	 */
	public AbsListView.OnScrollListener createScrollListener(final SwipeCallback callback) {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (callback != null) {
					callback.onSwipe(listView.checkAtTop(), listView.isLastItemVisible());
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll closes rows; a fling or an idle state leaves them
				// open.
				boolean scrolling = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				if (scrolling) {
					closeAllOpen();
				}
			}
		};
	}

	public void closeAllOpen() {
		if (openStates != null) {
			synchronized (lock) {
				for (int i = 0; i < openStates.size(); i++) {
					if (openStates.get(i)) {
						// The back view is looked up by leftViewId inside the item view fetched
						// for position i.
						View view = listView.getItemView(i);
						View backView = view.findViewById(leftViewId);
						closeIfOpen(backView, i);
					}
				}
			}
		}
	}

	public void moveFront(float moveX) {
		if (swipeState == OPEN) {
			frontView.setTranslationX(moveX);
			// Fades the front view as it moves: with viewWidth 1000 and moveX 250, alpha is 1 -
			// 500/1000 = 0.5, and at 500 or more it reaches 0.
			frontView.setAlpha(Math.max(0f, Math.min(1,
					1 - 2 * Math.abs(moveX) / viewWidth)));
		} else {
			backView.setTranslationX(moveX);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The list width is re-read until it is at least 2.
		if (viewWidth < 2)
			viewWidth = listView.getWidth();

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				if (locked) {
					return false;
				}
				swipeState = UNDECIDED;
				// A tap or a cancelled gesture ends without ACTION_UP recycling its tracker.
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				int childCount = listView.getChildCount();
				int[] listViewCoords = new int[2];
				listView.getLocationOnScreen(listViewCoords);
				// Raw screen coordinates minus the list's screen origin give list-local
				// coordinates, the frame that getHitRect uses.
				int x = (int) event.getRawX() - listViewCoords[0];
				int y = (int) event.getRawY() - listViewCoords[1];
				View child;
				for (int i = 0; i < childCount; i++) {
					child = listView.getChildAt(i);
					child.getHitRect(hitRect);

					if (hitRect.contains(x, y)
							&& listView.getAdapter().isEnabled(listView.getFirstVisiblePosition() + i)) {
						// The position is one less than getPositionForView; when that returns 0,
						// the result equals INVALID_POSITION (-1) and no row is taken.
						pendingPosition = listView.getPositionForView(child) - 1;
						if (pendingPosition == AdapterView.INVALID_POSITION) {
							break;
						}

						setFrontView(child);
						setBackView(child.findViewById(leftViewId));
						downX = event.getRawX();

						velocityTracker = VelocityTracker.obtain();
						velocityTracker.addMovement(event);

						if (rightViewId > 0) {
							setActiveView(child.findViewById(rightViewId));
						}
						break;
					}
				}
				// Returning true keeps the rest of the gesture coming to this listener.
				v.onTouchEvent(event);
				return true;
			}

			case MotionEvent.ACTION_UP: {

				float deltaX = event.getRawX() - downX;
				boolean isSwiping = true;
				if (velocityTracker == null || !swiping || pendingPosition == AdapterView.INVALID_POSITION) {
					break;
				}

				velocityTracker.addMovement(event);
				// Units of 1000 give pixels per second, the units of the fling limits read from
				// ViewConfiguration.
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = Math.abs(velocityTracker.getXVelocity());
				float velocityY = Math.abs(velocityTracker.getYVelocity());
				if (!isOpen(pendingPosition)) {
					// For a closed row, a fling against the swipe mode has its speed zeroed so
					// that it cannot pass as a fling.
					if (swipeMode == SWIPE_MODE_LEFT && velocityTracker.getXVelocity() > 0) {
						velocityX = 0;
					}
					if (swipeMode == SWIPE_MODE_RIGHT && velocityTracker.getXVelocity() < 0) {
						velocityX = 0;
					}
				}
				boolean swipingRight = velocityTracker.getXVelocity() > 0;
				// A rightward release on a closed row never toggles it.
				if ((swipingRight && !isOpen(pendingPosition))) {
					isSwiping = false;
				} else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity && velocityY < velocityX) {
					if ((isOpen(pendingPosition) && openToRight.get(pendingPosition) && swipingRight)
							|| (isOpen(pendingPosition) && !openToRight.get(pendingPosition) && !swipingRight)) {
						isSwiping = false;
					}
				} else if (Math.abs(deltaX) > viewWidth / 2) {
					swipingRight = deltaX > 0;
				} else {
					isSwiping = false;
				}
				animateIfSettled(backView, isSwiping, swipingRight, pendingPosition);
				velocityTracker.recycle();
				velocityTracker = null;
				// Per-gesture state is cleared, so MOVE events ignore the pointer until the next
				// ACTION_DOWN picks a row.
				downX = 0;
				backView = null;
				activeView = null;
				pendingPosition = AdapterView.INVALID_POSITION;
				swiping = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (velocityTracker == null || locked || pendingPosition == AdapterView.INVALID_POSITION) {
					break;
				}
				float deltaX = event.getRawX() - downX;
				boolean swipingRight = deltaX > 0;
				if (isOpenToRight(pendingPosition) && swipingRight && !openToRight.get(pendingPosition)) {
					openStates.set(pendingPosition, false);
				}

				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = Math.abs(velocityTracker.getXVelocity());
				float velocityY = Math.abs(velocityTracker.getYVelocity());
				float swipeDistance = 0;
				float absDeltaX = Math.abs(deltaX);
				// Under SWIPE_MODE_NONE, swipeDistance stays 0 and the slop test below cannot
				// pass; for an open row in right mode, only leftward movement counts.
				switch (swipeMode) {
					case SWIPE_MODE_NONE:
						break;
					case SWIPE_MODE_BOTH:
						swipeDistance = absDeltaX;
						break;
					default:
						// Only movement in the allowed direction counts; an open item may move back the other way
						boolean blocked = isOpen(pendingPosition)
								? (swipeMode == SWIPE_MODE_LEFT && deltaX < 0) || (swipeMode == SWIPE_MODE_RIGHT && deltaX > 0)
								: (swipeMode == SWIPE_MODE_LEFT && deltaX > 0) || (swipeMode == SWIPE_MODE_RIGHT && deltaX < 0);
						if (!blocked) {
							swipeDistance = absDeltaX;
						}
						break;
				}
				// The decision happens once per gesture; after that, swipeState is no longer
				// UNDECIDED.
				if (swipeDistance > touchSlop && swipeState == UNDECIDED && velocityY < velocityX) {
					swiping = true;
					if (isOpen(pendingPosition)) {
						// Open rows get NONE so that the release can animate them back.
						swipeState = NONE;
					} else if ((swipingRight && rightSwipeAction == OPEN) || (!swipingRight && leftSwipeAction == OPEN)) {
						swipeState = OPEN;
					} else if ((swipingRight && rightSwipeAction == CLOSE) || (!swipingRight && leftSwipeAction == CLOSE)) {
						swipeState = CLOSE;
					} else {
						swipeState = NONE;
					}
					listView.requestDisallowInterceptTouchEvent(true);
					// The cancel copy keeps the pointer index bits, and sending it tells the list
					// to drop its own press or scroll handling.
					MotionEvent cancelEvent = MotionEvent.obtain(event);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
							(event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					listView.onTouchEvent(cancelEvent);
				}
				if (swiping) {
					float deltaMoveX = deltaX;
					if (isOpen(pendingPosition)) {
						// An open row moves from where it sits: open left with leftOffset 150 and
						// a drag of +50 places it at -100.
						deltaMoveX = getOffset(openToRight.get(pendingPosition)) + deltaMoveX;
					}
					moveFront(deltaMoveX);
					return true;
				}
			}
		}
		return false;
	}

	public void initStates() {
		synchronized (lock) {
			openStates = new ArrayList<>();
			openToRight = new ArrayList<>();
			// With no adapter the lists stay empty, and every position reads as closed.
			if (listView.getAdapter() != null) {
				int count = listView.getAdapter().getCount();
				for (int i = 0; i < count; i++) {
					openStates.add(false);
					openToRight.add(false);
				}
			}
		}
	}

	public void setLeftOffset(float leftOffset) {
		this.leftOffset = leftOffset;
	}

	public void setSwipeEnabled(boolean enabled) {
		// While locked, ACTION_DOWN returns false and ACTION_MOVE does nothing.
		locked = !enabled;
	}

	public void setRightOffset(float rightOffset) {
		this.rightOffset = rightOffset;
	}

	public void removeItemState(int position) {
		synchronized (lock) {
			// Removing an entry shifts every later position down by one, matching the adapter
			// after an item is removed.
			openStates.remove(position);
			openToRight.remove(position);
		}
	}

	public void setLeftAction(int leftSwipeAction) {
		this.leftSwipeAction = leftSwipeAction;
	}

}
