/*
 * Shows the server's pending transactions and keeps polling until some appear or the attempts run
 * out. Each fetch is posted as refreshRunnable on the main-thread handler and runs a
 * TransactionListTask, which cancels notifications and loads the list in the background. Back on
 * the main thread, the task either schedules another fetch or filters the list and passes it to
 * the list view. The list view reports back through onTransactionsChanged and
 * onLoadingStateChanged, which animate between the empty layout and the list. A tapped row or a
 * scanned QR code opens a confirmation screen chosen by transaction type, while error codes are
 * turned into dialogs by transactionErrorHandler.
 */
package com.ralvivia.freja.base.activities.transactions;

import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.base.activities.offline.EnterPinActivity;
import com.ralvivia.freja.base.activities.secureMessage.ConfirmSecureMessageEnterPINActivity;
import com.ralvivia.freja.base.customviews.AnimatedImageView;
import com.ralvivia.freja.base.customviews.WittyProgressScreen;
import com.ralvivia.freja.base.customviews.transactionsList.TransactionsListViewLayout;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPollingResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionStatusEnum;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionType;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.fromV1_5.FmcTransactionListResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.common.ActivityListener;
import app.common.AnimIds;
import app.common.AttrIds;
import app.common.BoolIds;
import app.common.ByteWiper;
import app.common.CameraPermissions;
import common.CommonActivity;
import app.common.ConfigStore;
import app.common.DialogBuilder;
import app.common.FilterMapper;
import app.common.IntResIds;
import app.common.ItemClickListener;
import app.common.AppLog;
import app.common.QrScanLauncher;
import app.common.ResourceIds;
import app.common.Result;
import app.common.ScreenIds;
import app.common.StringIds;
import app.common.ThemeAttrIds;
import app.common.ViewIds;

public class WaitingForTransactionsActivity extends CommonActivity implements
   ItemClickListener {

   private static final String TAG = "WaitingForTransactionsActivity";

   /**
    * How the list screen behaves, read from the theme's listMode attribute: SCROLL shows the empty
    * view as loading, and BUTTON swaps the status text for a retry button when idle.
    */
   public enum ListMode {

      SCROLL(0), BUTTON(1);

      int    code;

      ListMode(int code) {
         this.code = code;
      }

      /**
       * Searches values() one by one; any code other than 0 or 1 throws IllegalArgumentException,
       * and that includes the -1 default that onCreate passes when the theme leaves listMode
       * unset.
       */
      static ListMode fromCode(int c) {
         for (ListMode m : values()) {
            if (m.code == c) {
               return m;
            }
         }
         throw new IllegalArgumentException();
      }
   }

   /**
    * Created with the activity on the main thread, so every posted refreshRunnable runs on the UI
    * thread, including the retries that the task schedules.
    */
   private Handler                   handler            = new Handler();
   /**
    * A single shared instance, so removeCallbacks in onPause, onBackPressed, onOptionsItemSelected
    * and onResume can drop whichever fetch or poll is pending.
    */
   private Runnable                  refreshRunnable;
   /**
    * The most recently started fetch, kept so that onPause can cancel it.
    */
   private TransactionListTask       listTask;
   /**
    * Whether the last list reported to onTransactionsChanged had items; comparing against it
    * decides whether the show or hide animation plays.
    */
   private boolean                   hasTransactions;

   private TransactionsListViewLayout transactionsList;
   private TextView                  statusText;
   private ProgressBar               progressBar;
   private Button                    retryButton;
   private RadioGroup                filterGroup;
   private AnimatedImageView         animatedImage;
   private View                      animatedView;

   private WittyProgressScreen       progressScreen;

   private ListMode                  mode;
   /**
    * Budget shared by two kinds of retry: polling responses and lists with nothing to show.
    * Starting at 5, five polls are rescheduled, and the sixth polling response sets an empty list
    * instead.
    */
   private int                       pollAttemptsLeft;

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Opens the scanner only when CameraPermissions.handleResult returns true for this request.
      if (CameraPermissions.handleResult(requestCode, permissions, grantResults, this)) {
         openQrScanner();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The same budget that refresh restores.
      pollAttemptsLeft = 5;

      title = getResources().getString(StringIds.waitingTitle);
      subtitle = getResources().getString(StringIds.waitingSubtitle);

      animatedView = findViewById(ViewIds.animatedContainer);
      animatedImage = findViewById(ViewIds.animatedImage);
      // Defaults to 0 when the launching intent carries no previous type; the value picks the
      // animated image's drawable.
      int previousType = getIntent().getIntExtra(TransactionNotificationActivity.EXTRA_PREVIOUS_TYPE, 0);
      animatedImage.setNewDrawableById(previousType);

      filterGroup = findViewById(ViewIds.filterGroup);
      filterGroup.setOnCheckedChangeListener((radioGroup, i) -> onFilterChanged(radioGroup, i));

      statusText = findViewById(ViewIds.statusText);
      progressBar = findViewById(ViewIds.progressBar);
      retryButton = findViewById(ViewIds.retryButton);

      progressScreen = findViewById(ViewIds.progressScreen);

      refreshRunnable = () -> startFetch();

      TypedArray attributes = getTheme().obtainStyledAttributes(ResourceIds.baseTheme, new int[]{
         ThemeAttrIds.listMode
      });
      // The listMode value is read from the TypedArray before recycle returns it, since a recycled
      // array must not be read.
      mode = ListMode.fromCode(attributes.getInt(AttrIds.listMode, -1));
      attributes.recycle();

      // Must run after mode and retryButton are assigned above, because it switches on the first
      // and wires the second.
      setupButtonMode();
      initButtons();

      transactionsList = findViewById(ViewIds.transactionsList);
      transactionsList.setOnItemClickListener(this);
      transactionsList.setOnRefreshListener(() -> onRefresh());
      // Only SCROLL mode shows the empty view as loading; BUTTON mode shows the empty message set
      // in setupButtonMode.
      transactionsList.setEmptyViewLoading(mode == ListMode.SCROLL);

      // Starts with the empty layout visible and hasTransactions false, so the first non-empty
      // list counts as a change and plays the show animation.
      setHasTransactions(false);

      // Posted rather than called, so the first fetch runs after onCreate returns.
      handler.post(refreshRunnable);
   }

   public void setProgressScreenVisible(boolean visible) {
      progressScreen.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   /**
    * Takes a View so it can serve as a click handler, but never reads it, which lets onScanClicked
    * pass null. Without permission it only asks for it, and onRequestPermissionsResult opens the
    * scanner once it is granted.
    */
   public void startQrScanner(View v) {
      if (CameraPermissions.hasPermission(this)) {
         openQrScanner();
      } else {
         CameraPermissions.request(this);
      }
   }


   /**
    * With touch ID the offline button is wired and the scan button is marked selected; without it
    * the whole button row is hidden.
    */
   private void initButtons() {
      LinearLayout buttonContainer = findViewById(ViewIds.buttonContainer);
      if (hasTouchId()) {       
         Button btnOffline = buttonContainer.findViewById(ViewIds.offlineButton);
         btnOffline.setOnClickListener(v -> onOfflineClicked(v));
         Button btnScan = buttonContainer.findViewById(ViewIds.scanButton);
         btnScan.setSelected(true);
      } else {
         buttonContainer.setVisibility(View.GONE);
      }
   }

   @Override
   public ActivityListener getActivityListener() {
      // Supplies transactionErrorHandler, whose methods map error codes to dialogs or a new fetch.
      return transactionErrorHandler;
   }
   
   // idle: hides the progress bar and, in button mode, shows the retry button instead of the status text
   private void updateLoadingState(boolean idle) {
      progressBar.setVisibility(idle ? View.INVISIBLE : View.VISIBLE);
      statusText.setText(idle ? StringIds.statusIdle : StringIds.statusLoading);
      // Only BUTTON mode changes visibility; in SCROLL mode the status text stays visible and only
      // its text and the progress bar change.
      switch (mode) {
         case BUTTON:
            statusText.setVisibility(idle ? View.GONE : View.VISIBLE);
            retryButton.setVisibility(idle ? View.VISIBLE : View.GONE);
            break;
         default:
            break;
      }
   }

   /**
    * In BUTTON mode, hooks the retry button to refresh and fills the empty text from
    * getEmptyMessageResId; other modes leave both untouched.
    */
   protected void setupButtonMode() {
      switch (mode) {
         case BUTTON:
            retryButton.setOnClickListener(v -> onRetryClicked(v));
            TextView emptyText = findViewById(ViewIds.emptyText);
            emptyText.setText(getEmptyMessageResId());
            break;
         default:
            break;
      }
   }

   @Override
   public void onLoadingStateChanged(boolean idle) {
      updateLoadingState(idle);
   }

   @Override
   public void onItemClick(int listIndex) {
      // Rows are resolved through the list view by index and always open in online mode.
      FmcTransactionResponse t = transactionsList.getTransaction(listIndex);
      openTransaction(t, false);
   }

   @Override
   public void onTransactionsChanged(List<FmcTransactionResponse> transactions) {
      // Null and empty lists both count as having no items.
      boolean hasItems = transactions != null && transactions.size() != 0;
      // Animation happens only when the list crosses between empty and non-empty; repeated lists
      // of the same kind just update the loading state.
      boolean changed = hasItems != hasTransactions;
      setHasTransactions(hasItems);
      final boolean shown = hasTransactions;
      if (changed) {
         // Picks a fade-in animation for a newly filled list and a fade-out animation for a newly
         // emptied one.
         Animation fadeAnim = AnimationUtils.loadAnimation(WaitingForTransactionsActivity.this, shown ? AnimIds.transactionsShown : AnimIds.transactionsHidden);
         fadeAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
               // The filter row hides as soon as the hide animation starts, and it only comes back
               // after the show animation ends.
               if (!hasTransactions) {
                  filterGroup.setVisibility(View.INVISIBLE);
               } else {
                  updateLoadingState(false);
               }
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
               if (hasTransactions) {
                  filterGroup.setVisibility(View.VISIBLE);
                  // The rows are in place: the status follows the list's position again.
                  transactionsList.checkAtTop();
               } else {
                  // An emptied list starts a new polling round with a fresh budget once the hide
                  // animation has finished.
                  refresh("List became empty, do refresh");
               }
            }
         });
         // Animates the container from its current measured width to the first value of
         // ByteWiper.getScreenSize when the list shows, or down to 0 when it hides.
         ValueAnimator widthAnimator = ValueAnimator.ofInt(animatedView.getMeasuredWidth(), hasTransactions ? ByteWiper.getScreenSize(getApplicationContext()).first
            : 0);
         widthAnimator.addUpdateListener(animator -> applyAnimatedWidth(animator));
         widthAnimator.setDuration(getResources().getInteger(IntResIds.animationDuration));
         Handler handler = new Handler();
         // Both animations start together, after the animationDelay resource if the image is still
         // animating, or at once otherwise.
         handler.postDelayed(() -> startAnimations(fadeAnim, widthAnimator), animatedImage.isAnimating() ? getResources().getInteger(IntResIds.animationDelay)
            : 0L);
      } else {
         // With no change, an empty list means idle and a filled one means loading, for example a
         // second non-empty list calls updateLoadingState(false).
         updateLoadingState(!shown);
      }
   }

   /**
    * Keeps the field and the empty layout's visibility in step; callers rely on this for the empty
    * view.
    */
   private void setHasTransactions(boolean hasTransactions) {
      this.hasTransactions = hasTransactions;
      findViewById(ViewIds.emptyLayout).setVisibility(hasTransactions ? View.GONE : View.VISIBLE);
   }

   /**
    * Writes each frame's width into the layout params; setLayoutParams is what makes the view lay
    * out again at the new width.
    */
   private void applyAnimatedWidth(ValueAnimator animator) {
      int width = (Integer) animator.getAnimatedValue();
      ViewGroup.LayoutParams layoutParams = animatedView.getLayoutParams();
      layoutParams.width = width;
      animatedView.setLayoutParams(layoutParams);
   }

   /**
    * Static, holding the activity only weakly, so a running fetch does not keep a closed activity
    * alive. Its Result carries either the server response or the exception.
    */
   private static class TransactionListTask extends AsyncTask<Void, Void, Result> {

      private WeakReference<WaitingForTransactionsActivity> activityRef;

      public TransactionListTask(WaitingForTransactionsActivity activity) {
         this.activityRef = new WeakReference<WaitingForTransactionsActivity>(activity);
      }

      @Override
      protected Result doInBackground(Void... arg0) {
         WaitingForTransactionsActivity activity = activityRef.get();
         if (activity == null) {
            // A cleared weak reference stays cleared, so onPostExecute also returns early and
            // never reads this null result.
            return null;
         }
         NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
         // Every fetch, polls included, first clears all of the app's notifications.
         notificationManager.cancelAll();
         try {
            return new Result(FmcManager.getFmcManager().getFmcWSHandler()
               .getTransactionList());
         } catch (Exception e) {
            // The error goes to handleError for its code-specific dialog and also comes back as a
            // failed Result, so onPostExecute can switch the screen to idle.
            activity.handleError(e);
            return new Result(e);
         }
      }

      @Override
      protected void onPostExecute(Result result) {
         super.onPostExecute(result);
         WaitingForTransactionsActivity activity = activityRef.get();
         if (activity == null) {
            return;
         }
         if (!result.isFailed()) {
            Object response = result.getValue();

            // A polling response means nothing is ready yet. The next fetch is posted after its
            // timeout, treated as milliseconds by postDelayed. Once the budget is spent, an empty
            // list is set instead.
            if (response instanceof FmcPollingResponse) {
               if (activity.pollAttemptsLeft > 0) {
                  activity.pollAttemptsLeft--;
                  FmcPollingResponse pollResponse = (FmcPollingResponse) response;
                  activity.handler.postDelayed(activity.refreshRunnable, pollResponse.getTimeout());
               } else {
                  activity.transactionsList.setTransactions(new ArrayList<>());
               }
            } else if (response instanceof FmcTransactionListResponse) {
               activity.updateLoadingState(false);

               FmcTransactionListResponse transactionListResponse = (FmcTransactionListResponse) response;
               List<FmcTransactionResponse> transactions = transactionListResponse.getTransactions();
               List<FmcTransactionResponse> showInList = new ArrayList<>();
               // Keeps TRANSACTION and SECURE_TRANSACTION items, and SECURE_MSG items unless they
               // are already DELIVERED_TO_MOBILE; every other type is dropped.
               for (FmcTransactionResponse t : transactions) {
                  if (t.getTransactionType() == FmcTransactionType.TRANSACTION) {
                     showInList.add(t);
                  } else if (t.getTransactionType() == FmcTransactionType.SECURE_MSG && t.getTransactionStatus() != FmcTransactionStatusEnum.DELIVERED_TO_MOBILE) {
                     showInList.add(t);
                  } else if (t.getTransactionType() == FmcTransactionType.SECURE_TRANSACTION) {
                     showInList.add(t);
                  }
               }
               // When the server returned items but none pass the filter, for example three
               // already-delivered secure messages, another fetch runs after 2000 ms while the
               // budget lasts. After that the empty list is shown. An empty server list is shown
               // at once.
               if (transactions.size() > 0 && showInList.size() == 0) {
                  if (activity.pollAttemptsLeft > 0) {
                     activity.pollAttemptsLeft--;
                     activity.handler.postDelayed(activity.refreshRunnable, 2000);
                     return;
                  }
               }
               activity.transactionsList.setTransactions(showInList);
            }
         } else {
            // Any failed fetch leaves the screen idle, which in BUTTON mode shows the retry
            // button.
            activity.updateLoadingState(true);
         }
      }

   }

   @Override
   public int getScreenId() {
      return ScreenIds.waitingForTransactions;
   }

   /**
    * A new task is built for each fetch because an AsyncTask can be executed only once.
    */
   private void startFetch() {
      listTask = new TransactionListTask(this);
      listTask.execute();
   }

   private void onRetryClicked(View v) {
      refresh("Retry button clciked");
   }

   /**
    * Switches token usage to offline, opens PIN entry with no transition animation, clears the
    * list and closes this screen.
    */
   private void onOfflineClicked(View v) {
      setTokenUsage(FmcTokenUsageEnum.OFFLINE);
      Intent intent = new Intent(WaitingForTransactionsActivity.this, EnterPinActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
      WaitingForTransactionsActivity.this.overridePendingTransition(0, 0);
      transactionsList.setTransactions(new ArrayList<>());
      WaitingForTransactionsActivity.this.finish();
   }

   private void onRefresh() {
      refresh("onRefresh list view");

   }

   /**
    * Shows the loading state, restores the poll budget to 5 and posts a fetch; retry,
    * pull-to-refresh and an emptied list all come through here.
    */
   private void refresh(String reason) {
      updateLoadingState(false);
      pollAttemptsLeft = 5;
      handler.post(refreshRunnable);
   }

   /**
    * Turns error codes into responses: most show a dialog whose OK button clears the list and goes
    * idle, 5008 adds a retry button, 5005 offers a QR scan, and 1004 fetches again without a
    * dialog.
    */
   private ActivityListener transactionErrorHandler = new ActivityListener() {

                                                       private DialogBuilder.ButtonListener okListener() {
                                                          return (dialog, whichButton) -> onOkClicked(dialog, whichButton);
                                                       }

                                                       private void onOkClicked(DialogInterface dialog, int whichButton) {
                                                          transactionsList.setTransactions(null);
                                                          updateLoadingState(true);
                                                       }

                                                       private void onRefreshClicked(DialogInterface dialog, int whichButton) {
                                                          // Posts the fetch directly, so unlike refresh it
                                                          // neither restores pollAttemptsLeft nor shows the
                                                          // loading state first.
                                                          handler.post(refreshRunnable);
                                                       }

                                                       private void onScanClicked(DialogInterface dialog, int whichButton) {
                                                          // The list is cleared and the screen goes idle
                                                          // before the scanner is opened, so cancelling the
                                                          // scan leaves the retry state.
                                                          transactionsList.setTransactions(null);
                                                          updateLoadingState(true);
                                                          startQrScanner(null);
                                                       }

                                                       @Override
                                                       public void onOtherCode(BaseActivity activity) {
                                                          DialogBuilder.showDialog(activity, StringIds.errorTitle, StringIds.generalErrorMessage, -1, null, StringIds.ok, okListener(), -1, null);

                                                       }

                                                       @Override
                                                       public void onCode5008(BaseActivity activity) {
                                                          DialogBuilder.showDialog(activity, StringIds.errorTitle, StringIds.retryableErrorMessage, -1, null, StringIds.ok, okListener(), StringIds.retry, (d,i) -> onRefreshClicked(d, i));

                                                       }

                                                       @Override
                                                       public void onCode5005(BaseActivity activity) {
                                                          DialogBuilder.showDialog(activity, StringIds.errorTitle, StringIds.scanSuggestedErrorMessage, StringIds.scanQrCode, (d,i) -> onScanClicked(d, i), StringIds.ok, okListener(), -1, null);

                                                       }

                                                       @Override
                                                       public void onCode600(BaseActivity activity) {
                                                          DialogBuilder.showDialog(activity, StringIds.errorTitle, StringIds.requestErrorMessage, -1, null, StringIds.ok, okListener(), -1, null);

                                                       }

                                                       @Override
                                                       public void onCode1004(BaseActivity activity) {
                                                          handler.post(refreshRunnable);
                                                       }

                                                       @Override
                                                       public void onCode1015(BaseActivity activity) {
                                                          DialogBuilder.showDialog(activity, StringIds.errorTitle, StringIds.operationErrorMessage, -1, null, StringIds.ok, okListener(), -1, null);

                                                       }

                                                    };

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent intent) {
      switch (requestCode) {
         // 20173 is the request code used by openQrScanner. Other requests and non-OK results are
         // ignored.
         case 20173:
            if (resultCode == RESULT_OK) {
               // The scanned text, or an empty string when no intent came back, is wrapped as a
               // transaction response and opened in offline mode.
               String scanContent = intent != null ? intent.getStringExtra("SCAN_RESULT")
                  : "";
               FmcTransactionResponse t = new FmcTransactionResponse(scanContent, null);
               openTransaction(t, true);
            }
            break;
         default:
      }
   }

   @Override
   public void onBackPressed() {
      // Restarts the FmcManager on back; a failure is only logged, and finally still removes any
      // pending fetch and performs the normal back navigation.
      try {
         FmcManager.getFmcManager().restart();
      } catch (FmcInternalException e) {
         AppLog.logError(TAG, e.getMessage(), e);
      } finally {
         handler.removeCallbacks(refreshRunnable);
         super.onBackPressed();
      }
   }

   @Override
   protected void onDestroy() {
      // Drops the task and runnable references as the activity goes away.
      listTask = null;
      refreshRunnable = null;
      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Any menu action first clears the list and stops pending polling before the base class
      // handles the item.
      transactionsList.setTransactions(new ArrayList<>());
      handler.removeCallbacks(refreshRunnable);
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause() {
      if (listTask != null) {
         // Cancelling an AsyncTask means onPostExecute is not called, so a cancelled fetch never
         // touches the list or schedules a retry.
         listTask.cancel(true);
      }
      handler.removeCallbacks(refreshRunnable);
      transactionsList.reloadTransactions();
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
      animatedImage.startAnimation(false, false);
      // Starts again the fetch or poll that onPause stopped. On the first resume the fetch that
      // onCreate posted is still pending, and it is replaced rather than doubled.
      handler.removeCallbacks(refreshRunnable);
      handler.post(refreshRunnable);
   }

   /**
    * Chooses the next screen by type. TRANSACTION needs non-blank text and goes to the flow
    * navigator's next screen. SECURE_MSG and SECURE_TRANSACTION need a non-blank title and go to
    * the secure-message PIN screen with approval off. Any other type does nothing.
    */
   private void openTransaction(FmcTransactionResponse transaction, boolean offline) {
      Intent intent = null;

      try {
         if (transaction.getTransactionType() == FmcTransactionType.TRANSACTION) {
            if (transaction.getTransactionText() == null || transaction.getTransactionText().trim().isEmpty()) {
               // A blank field is reported as error code 5010 through handleError, and this screen
               // stays open.
               throw new FmcCodeException(5010, "Transaction text is empty");
            }
            intent = flowNavigator.createNextIntent();
            intent.putExtra(ConfirmTransactionActivity.EXTRA_OFFLINE_MODE, offline);
            intent.putExtra(ConfirmTransactionActivity.EXTRA_TRANSACTION_RESPONSE, transaction);
         } else if (transaction.getTransactionType() == FmcTransactionType.SECURE_MSG
                     || transaction.getTransactionType() == FmcTransactionType.SECURE_TRANSACTION) {
            if (transaction.getTransactionTitle() == null || transaction.getTransactionTitle().trim().isEmpty()) {
               throw new FmcCodeException(5010, "Transaction title is empty");
            }
            intent = new Intent(this, ConfirmSecureMessageEnterPINActivity.class);
            intent.putExtra(ConfirmTransactionEnterPinActivity.EXTRA_APPROVE_TRANSACTION, false);
            intent.putExtra(ConfirmTransactionEnterPinActivity.EXTRA_OFFLINE_MODE, offline);
            intent.putExtra(ConfirmTransactionEnterPinActivity.EXTRA_TRANSACTION_RESPONSE, transaction);
         } else {
            return;
         }
      } catch (FmcCodeException e) {
         handleError(e);
         return;
      }
      // Only reached when an intent was built; this screen closes once the next one is launched.
      launchIntent(intent);
      finish();
   }

   public int getEmptyMessageResId() {
      // Environment-specific messages appear only when the showEnvironmentInfo flag is set. The
      // provisioned client code is compared with the test and staging names, and any other code
      // falls through to the default.
      if (getResources().getBoolean(BoolIds.showEnvironmentInfo)) {
         try {
            String environment = ConfigStore.getConfig().getProvisionedClientCode();
            if (environment.equals(getResources().getString(StringIds.testEnvironment))) {
               return StringIds.testEnvironmentMessage;
            }
            if (environment.equals(getResources().getString(StringIds.stagingEnvironment))) {
               return StringIds.stagingEnvironmentMessage;
            }
         } catch (FmcInternalException e) {
            // A configuration read failure is reported, and the default no-pending-requests
            // message is still returned.
            handleError(e);
         }
      }
      return StringIds.noPendingRequestsMessage;
   }

   private void openQrScanner() {
      QrScanLauncher qrScanLauncher = new QrScanLauncher(WaitingForTransactionsActivity.this);
      qrScanLauncher.setTargetClass(QRCaptureActivity.class);
      // This request code must match the case in onActivityResult for the scan result to be
      // handled.
      qrScanLauncher.startForResult(20173);
   }

   private void startAnimations(Animation fadeAnim, ValueAnimator widthAnimator) {
      animatedImage.startAnimation(fadeAnim);
      widthAnimator.start();
   }

   private void onFilterChanged(RadioGroup group, int checkedId) {
      // Maps the checked radio button's id to a list filter through FilterMapper.
      transactionsList.setFilter(FilterMapper.filters.forCheckedId(checkedId));
   }
}
