/*
 * Drives each password manager by feeding it items one at a time and counts its callbacks in a
 * shared Result. Built without a stored password, a manager works as an editor: one submitted
 * entry is recorded and the next submission is compared with it. Built with a stored list, it
 * works as a lock screen and judges every item as it arrives, with no submit needed. The knock
 * manager takes tap times and compares the gaps between them. Each test builds a fresh Result, and
 * calls reset between tries as the screens do.
 */
package galvorix.lockscreenapp.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The confirm and disagree paths of the password managers the editors and lock screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordManagersTest {

    /** Counts the callbacks of a PasswordManager. */
    static class Result implements IPasswordManagerCallback<Long>, KnockPasswordManager.KnockManagerCallback {
        /**
         * Both counters only grow, so the assertions read totals over the whole test.
         */
        int matches;
        int disagrees;

        @Override
        public void onMatch(ArrayList<Long> password) {
            matches++;
        }

        @Override
        public void onDisagree() {
            disagrees++;
        }
    }

    /**
     * Wraps the items in a mutable ArrayList so it can be passed as a stored password and compared
     * with equals.
     */
    private static ArrayList<Long> list(Long... items) {
        return new ArrayList<Long>(Arrays.asList(items));
    }

    private static void enter(PasswordManager<Long> manager, Long... items) {
        for (Long item : items) {
            manager.sendPasswordItem(item);
        }
    }

    @Test
    public void editorsConfirmTheSameEntryAndRefuseAnother() {
        // The same script runs against BombPasswordManager and SafePasswordManager, since both
        // keep the same editor rules; a fresh Result per pass keeps the counts apart.
        for (boolean bomb : new boolean[]{true, false}) {
            Result result = new Result();
            PasswordManager<Long> manager = bomb ? new BombPasswordManager(result) : new SafePasswordManager(result);
            enter(manager, 1L, 2L, 3L);
            manager.submitEntering();
            // The second entry holds the same items in another order, and it still counts as a
            // disagreement, so order matters.
            enter(manager, 1L, 3L, 2L);
            manager.submitEntering();
            assertEquals(1, result.disagrees);

            // a disagreement starts the recording over
            manager.reset();
            enter(manager, 4L, 5L);
            manager.submitEntering();
            enter(manager, 4L, 5L);
            manager.submitEntering();
            // The count is exactly one: 4, 5 recorded and then repeated gives a single match.
            assertEquals(1, result.matches);
        }
    }

    @Test
    public void lockScreensCheckEachItemAndKeepThePasswordAfterAReset() {
        for (boolean bomb : new boolean[]{true, false}) {
            Result result = new Result();
            ArrayList<Long> stored = list(2L, 0L, 4L);
            PasswordManager<Long> manager = bomb ? new BombPasswordManager(stored, result) : new SafePasswordManager(stored, result);
            enter(manager, 2L, 1L);
            // The second item, 1, differs from the stored 0, and the disagreement comes without
            // any submitEntering call.
            assertEquals(1, result.disagrees);
            manager.reset();
            enter(manager, 2L, 0L, 4L);
            assertEquals(1, result.matches);
            // The stored list still holds its three items after a reset and a match.
            assertEquals(list(2L, 0L, 4L), stored);
            // an item past the end of the password is a disagreement
            enter(manager, 1L);
            assertEquals(2, result.disagrees);
        }
    }

    @Test
    public void knockRhythmMatchesWithinAThirdOfEachGap() {
        Result result = new Result();
        KnockPasswordManager manager = new KnockPasswordManager(result);
        // Taps at 0, 600 and 900 give gaps of 600 and 300. The second try gives 750 and 250, off
        // by 150 (at most 200 allowed) and 50 (at most 100), so it matches.
        tap(manager, 0, 600, 900);
        manager.submitEntering();
        tap(manager, 5000, 5750, 6000);
        manager.submitEntering();
        assertEquals(1, result.matches);

        tap(manager, 0, 600, 900);
        manager.submitEntering();
        // Gaps of 900 and 300: 900 is 300 away from 600, more than a third, so this is a
        // disagreement.
        tap(manager, 0, 900, 1200);
        manager.submitEntering();
        assertEquals(1, result.disagrees);
        // One gap recorded against two entered: a different number of taps disagrees.
        tap(manager, 0, 600);
        manager.submitEntering();
        tap(manager, 0, 600, 900);
        manager.submitEntering();
        assertEquals(2, result.disagrees);
    }

    @Test
    public void knockLockScreenKeepsTheStoredRhythmAfterAWrongTry() {
        Result result = new Result();
        ArrayList<Long> stored = list(600L, 300L);
        // The stored list holds gaps, not tap times: 600 then 300.
        KnockPasswordManager manager = new KnockPasswordManager(stored, result);
        // Gaps of 100 and 100 are far from 600 and 300.
        tap(manager, 0, 100, 200);
        manager.submitEntering();
        assertEquals(1, result.disagrees);
        // as DoorLockScreenFragment does on each disagreement: a new rhythm typed twice must not unlock
        for (int i = 0; i < 2; i++) {
            manager.reset();
            tap(manager, 0, 100, 200);
            manager.submitEntering();
        }
        // The wrong rhythm entered twice did not replace the stored one.
        assertEquals(0, result.matches);
        manager.reset();
        // Gaps of 620 and 280 are within 200 and 100 of the stored gaps, so this matches.
        tap(manager, 0, 620, 900);
        manager.submitEntering();
        assertEquals(1, result.matches);
        assertEquals(list(600L, 300L), stored);
    }

    private static void tap(KnockPasswordManager manager, long... times) {
        for (long time : times) {
            manager.sendTap(time);
        }
    }
}
