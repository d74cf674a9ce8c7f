/*
 * Robolectric tests that launch each of the four message screens, let their background fetch
 * finish, and check the list each one shows. The list is compared with messages from a local HTTP
 * server on port 80, which reads one text file per category from a per-test temporary folder, or
 * with the screen's offlineMessages field when that server has no file or is not running. launch
 * drains the paused AsyncTask executor and then the main looper, so the list is filled before rows
 * reads it back row by row. Further tests cover the no-network toast, the SMS composer intent a
 * tapped row sends, and the rate row's market link with its web fallback.
 */
package san.kim.smsbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import smsbank.service.MessageService;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * SCREENS and CATEGORIES match by index: screen i is expected to list category i, and the
     * first test relies on that order.
     */
    static final List<Class<? extends Activity>> SCREENS = Arrays.asList(BirthdayActivity.class,
            FriendshipActivity.class, FunnyActivity.class, GoodNightActivity.class);
    static final String[] CATEGORIES = {"birthday", "friendship", "funny", "good night"};
    /**
     * Hint text that rows requires under every message row.
     */
    static final String CLICK = "Click on message to send this as SMS....";

    /**
     * A fresh folder is made for each test and deleted after it, so category files written by
     * serve never leak into another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Launches a screen as the launcher would and lets its SMSTask run to the end. */
    static Activity launch(Class<? extends Activity> screen) {
        // The executor is swapped in before the activity is built because setup() runs onCreate,
        // where the task is started; the task's work then waits in this queue instead of running
        // on a real thread.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // runAll executes the queued background work, and idle then runs the result step posted to
        // the main looper; without idle the list would still be empty.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.sms_listview);
    }

    /** The rows the list shows, each checked to carry the send hint under its text. */
    static List<String> rows(Activity activity) {
        ListView list = list(activity);
        // Only the wrapped adapter's count is looped over, so footer rows such as the rate row
        // that clickRate taps are left out of the returned messages.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(CLICK, ((TextView) row.findViewById(R.id.sms_infor)).getText().toString());
            rows.add(((TextView) row.findViewById(R.id.sms_des)).getText().toString());
        }
        return rows;
    }

    static List<String> offline(Activity activity) throws Exception {
        // No setAccessible call is made, so the field must be declared, and not private, in the
        // screen class itself.
        String messages = (String) activity.getClass().getDeclaredField("offlineMessages").get(activity);
        // Example: "a sms_end b sms_end " splits into "a ", " b ", " "; the last piece must be a
        // single space, which proves the text ends with "sms_end ", and that piece is dropped.
        List<String> pieces = Arrays.asList(messages.split("sms_end"));
        assertEquals(" ", pieces.get(pieces.size() - 1));
        return pieces.subList(0, pieces.size() - 1);
    }

    HttpServer serve(String... categories) throws Exception {
        for (String category : categories) {
            Files.write(new File(folder.getRoot(), category + ".txt").toPath(),
                    Arrays.asList(category + " one", category + " two"), StandardCharsets.UTF_8);
        }
        // Each file holds two lines, so the birthday reply is "birthday one sms_end birthday two
        // sms_end ".
        return MessageService.start(80, folder.getRoot().toPath());
    }

    @Test
    public void eachScreenListsItsCategoryFromTheService() throws Exception {
        HttpServer server = serve(CATEGORIES);
        try {
            for (int i = 0; i < SCREENS.size(); i++) {
                String category = CATEGORIES[i];
                // Splitting that reply on sms_end gives "birthday one ", " birthday two " and a
                // trailing " ", so the screen is expected to show only the first two with their
                // spaces kept.
                assertEquals(Arrays.asList(category + " one ", " " + category + " two "),
                        rows(launch(SCREENS.get(i))));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void notFoundListsOnlyTheBuiltInMessages() throws Exception {
        // No files are written, so every category fetch gets a 404 and each screen must fall back
        // to its built-in messages.
        HttpServer server = serve();
        try {
            for (Class<? extends Activity> screen : SCREENS) {
                Activity activity = launch(screen);
                assertEquals(offline(activity), rows(activity));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void eachScreenListsItsBuiltInMessagesWhenTheServiceIsDown() throws Exception {
        // With no server bound, the connection fails; the null toast check shows such a failure
        // stays silent, unlike the no-network case.
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = launch(screen);
            assertEquals(offline(activity), rows(activity));
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkWarnsAndStillLists() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the screen is made to see no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity activity = launch(BirthdayActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("It seems network is down!"));
        assertEquals(offline(activity), rows(activity));
    }

    @Test
    public void tappingARowOpensTheComposerWithItsText() throws Exception {
        Activity activity = launch(GoodNightActivity.class);
        ListView list = list(activity);
        // Position 2 is both the outer adapter's third row and rows(activity).get(2), so the
        // screen needs at least three messages and no header row.
        View row = list.getAdapter().getView(2, null, list);
        list.performItemClick(row, 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("vnd.android-dir/mms-sms", intent.getType());
        assertEquals(rows(activity).get(2), intent.getStringExtra("sms_body"));
    }

    @Test
    public void tappingARowWithNoComposerKeepsTheScreen() throws Exception {
        // With checks on, startActivity throws when nothing resolves the intent; reaching the
        // assertion shows the screen catches that, and a null next activity shows the failed
        // intent is not recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = launch(screen);
            ListView list = list(activity);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    static void clickRate(Activity activity) {
        ListView list = list(activity);
        // The last position of the outer adapter is the rate footer; clicking the row view fires
        // that view's own listener rather than the list's item click.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    @Test
    public void rateOpensTheMarketLink() {
        // Without activity checks, every started intent is recorded, so the market link is the
        // first one captured.
        Activity activity = launch(FriendshipActivity.class);
        clickRate(activity);
        assertEquals("market://details?id=san.kim.smsbank",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateFallsBackToTheWebPage() {
        // Here the market: intent has no handler and fails, and only the https browser registered
        // below lets the fallback start, so that is the only intent recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("browser.app", "browser.app.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, web);
        Activity activity = launch(FunnyActivity.class);
        clickRate(activity);
        assertEquals("https://play.google.com/store/apps/details?id=san.kim.smsbank",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
