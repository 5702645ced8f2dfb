/*
 * Lists the notes of a work order, split into today's and earlier ones, and lets the order's owner
 * add new notes. onCreate takes either a ready list of a related order's reviews or a keyID whose
 * reviews are loaded through ReviewsFacade; the floating menu stays hidden unless a keyID is
 * present and the order belongs to the signed-in specialist. Both floating buttons open a child
 * screen with the same request code, and onActivityResult turns the returned comment into a review
 * through addComment, marks the order for sync, starts the sync timer and appends the review to
 * the adapter.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.QuickAnswers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.entity.QuickAnswer;
import co.com.dordavel.aflsnew.onsite_981.entity.Review;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.facade.ReviewsFacade;
import co.com.dordavel.aflsnew.onsite_981.facade.WorkOrdersFacade;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.sync.SyncServer;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.ReviewsAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CommentsActivity extends AppCompatActivity {

    private ReviewsAdapter reviewsAdapter;
    private ReviewsFacade commentsFacade;
    /**
     * Null in read-only mode; otherwise the work order whose notes are shown and to which new
     * notes are added.
     */
    private Long keyID;
    private FloatingActionsMenu fab;
    private static String LOG_TAG = "CommentsActivity";
    /**
     * Shared by the add-note and quick-answer screens, so onActivityResult handles both results
     * the same way.
     */
    private final static int REQUEST_SAVE_NOTE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_comments);
        createToolBar();
        commentsFacade = new ReviewsFacade();
        WorkOrdersFacade workOrdersFacade = new WorkOrdersFacade();
        List<Review> comments = new ArrayList<>();
        // A related order's notes come as the "review_list" extra: shown read-only, keyID stays null.
        List<Review> relationReviews = getIntent().getParcelableArrayListExtra(RelationOrderDetailActivity.KEY_REVIEWS);
        if (relationReviews != null) {
            comments = relationReviews;
        } else if (getIntent().getExtras() != null) {
            // Bundle.getLong returns 0 when the key is absent, so extras without "keyID" give a
            // keyID of 0, not null.
            keyID = getIntent().getExtras().getLong("keyID");
            comments = commentsFacade.list(keyID);
        }
        Log.d(LOG_TAG, String.valueOf(comments.size()));

        // Each review goes to exactly one group, by whether its creation date falls on the current
        // day; the adapter receives the two groups separately.
        List<Review> commentsToday = new ArrayList<>();
        List<Review> commentsOther = new ArrayList<>();
        for (Review comment : comments) {
            if (DateUtils.isForToday(comment.getCreationDate())) {
                commentsToday.add(comment);
            } else {
                commentsOther.add(comment);
            }
        }

        ListView lv = (ListView)findViewById(android.R.id.list);

        View emptyView = findViewById(android.R.id.empty);

        lv.setHeaderDividersEnabled(false);
        // The empty view is shown in place of the list when both groups are empty.
        lv.setEmptyView(emptyView);
        lv.setAdapter(reviewsAdapter = new ReviewsAdapter(this, commentsToday, commentsOther));

        final View backGroundWhite = findViewById(R.id.background_dimmer);

        fab = (FloatingActionsMenu)findViewById(R.id.menu_fab);
        // Read-only mode hides the whole menu, so neither add button can be tapped with a null
        // keyID.
        if (keyID == null) fab.setVisibility(View.GONE);

        // dim the background while the FAB menu is expanded
        fab.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // The dimmer is shown and hidden only through these two callbacks, so collapsing
                // the menu always hides it again.
                backGroundWhite.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                backGroundWhite.setVisibility(View.GONE);
            }
        });


        FloatingActionButton addNote = (FloatingActionButton)findViewById(R.id.addNote);
        FloatingActionButton addQuickAnswer = (FloatingActionButton)findViewById(R.id.addQuick);

        addNote.setOnClickListener(v -> {
            Intent i = new Intent(CommentsActivity.this, AddNoteActivity.class);
            Bundle b = new Bundle();
            b.putString("titleSection", getResources().getString(R.string.add_note));
            i.putExtras(b);
            // The bundle is passed both as intent extras and as launch options; the note screen
            // reads "titleSection" from its extras.
            startActivityForResult(i, REQUEST_SAVE_NOTE, b);
        });

        addQuickAnswer.setOnClickListener(v -> {
            Intent i = new Intent(CommentsActivity.this, ListQuickAnswerActivity.class);
            Bundle b = new Bundle();
            // Unboxes keyID, which is reachable only when the menu is visible, meaning keyID is
            // set.
            b.putLong("keyId", keyID);
            i.putExtras(b);
            startActivityForResult(i, REQUEST_SAVE_NOTE, b);
        });

        if (keyID != null) {
            QuickAnswers quickAnswerBC = QuickAnswers.getInstance();
            WorkOrder workOrder = null;
            // The menu is shown only when the order's specialist id equals the signed-in
            // specialist's id; any other owner keeps it hidden.
            long idUserOwner = DataUsers.getInstance().getIdSpecialist();
            try {
                workOrder = workOrdersFacade.get(keyID);
                if (workOrder.getIdSpecialist() != idUserOwner) {
                    fab.setVisibility(View.GONE);
                } else {
                    fab.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the order cannot be loaded, the menu stays hidden and the quick-answer check
                // below is skipped.
                fab.setVisibility(View.GONE);
                return;
            }
            // A failed lookup returns above, so workOrder is not null here.
            Objects.requireNonNull(workOrder);
            // Quick answers are looked up by the order's service; with none, only the quick-answer
            // button is hidden and adding a plain note remains possible.
            List<QuickAnswer> quickAnswer = quickAnswerBC.all(workOrder.getServiceId());
            Log.d(LOG_TAG, String.valueOf(quickAnswer.size()));
            if (quickAnswer.isEmpty()) {
                addQuickAnswer.setVisibility(View.GONE);
            }
        }
    }

    private void createToolBar() {
        // A stored value of 0 is treated as unset and replaced by the pressed-green color below;
        // any other value is used as the status-bar color.
        int colorMenu = SharedPreferencesEditor.getInt("colorImage");

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbarComments);
        AppUtils.changeColorActionBar(toolbar);
        setSupportActionBar(toolbar);
        ActionBar mActionBar = getSupportActionBar();

        colorMenu = colorMenu == 0 ? ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed) : colorMenu;
        // Setting the status-bar color is available only from Lollipop, so older devices keep the
        // default status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(colorMenu);
        }

        if(mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(R.string.title_section_notes);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ListReviewsFragment", String.valueOf(resultCode));
        // Only a successful result for REQUEST_SAVE_NOTE whose intent carries extras is handled;
        // cancelled child screens change nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SAVE_NOTE && data.getExtras() != null) {
            try {
                // The child screen must return a "comment" extra; without it toString throws and
                // the catch only logs it, so no note is added. "isPublic" defaults to 0 when
                // absent.
                String comment = data.getExtras().get("comment").toString();
                int isPublic = data.getIntExtra("isPublic", 0);
                Log.d("Comentario", comment);
                Review newComment = addComment(comment, isPublic);
                if (newComment != null) {
                    WorkOrders workorders = WorkOrders.getInstance();
                    // Runs only after a review was created, so a failed add leaves the order
                    // unmarked and the list unchanged.
                    workorders.setToSync(keyID);
                    SyncServer sync = new SyncServer();
                    sync.starTimer(SharedPreferencesEditor.getPreferences());
                    // The new review is added to the existing adapter instead of reloading the
                    // whole list from the facade.
                    reviewsAdapter.add(newComment);
                    reviewsAdapter.notifyDataSetChanged();
                }
            }catch(Exception ex)
            {
                Log.d(LOG_TAG, String.valueOf(ex));
            }
        }
    }

    private Review addComment(String addcomment, int isPublic) {
        // The facade returns null when the note could not be stored; the caller then skips the
        // sync and list update.
        Review review = commentsFacade.add(addcomment, keyID, isPublic);
        if (review != null) {
            Log.d(LOG_TAG, "Lanzando el timer");
            SyncServer sync = new SyncServer();
            sync.starTimer(SharedPreferencesEditor.getPreferences());
        }else{
            NotificationsManager.getInstance().createInAppMessage(this, R.string.msg_fail_add_comment, AppMsg.STYLE_ALERT);
        }
        return review;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Collapsing on return from a child screen also hides the dimmer through the menu's
        // collapse callback.
        fab.collapse();
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly without setting a result.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
