/*
 * Round-trips SMS and call-log rows through the backup screen opened from tab 2. Rows go into the
 * content provider registered by PhoneTest, and a named backup file is written to the SD card. The
 * provider is then emptied, and restoring the checked backup must bring back exactly the same
 * rows. dump turns the provider into text before and after, so the comparison covers every column,
 * the order by date and nulls.
 */
package com.j.y.daddy.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

public class SmsBackupTest extends PhoneTest {
	private static final Uri SMS = Uri.parse("content://sms");
	private static final String[] SMS_COLS = {"address", "date", "type", "read", "body"};
	private static final String[] CALL_COLS = {"number", "date", "duration", "type", "name"};

	@Test
	public void smsBackupAndRestore() throws Exception {
		backUpAndRestore("451", SMS, "sdcard/Customizer/SmsBackup/mine", SMS_COLS,
				new Object[] {"+821012345678", 1700000000000L, 1, 1, "Hello"},
				new Object[] {"+821087654321", 1700000100000L, 2, 1, "See you\tat 5\nbring \\N"},
				new Object[] {"1588", 1700000200000L, 1, 0, null});
	}

	@Test
	public void callLogBackupAndRestore() throws Exception {
		backUpAndRestore("452", CallLog.Calls.CONTENT_URI, "sdcard/Customizer/CallLogBackup/mine", CALL_COLS,
				new Object[] {"+821012345678", 1700000000000L, 65, 1, "Kim"},
				new Object[] {"+821087654321", 1700000100000L, 0, 3, null},
				new Object[] {"1588", 1700000200000L, 12, 2, "Office"});
	}

	@Test
	public void restoreWithNothingCheckedIsStopped() throws Exception {
		phone("sdcard/Customizer/SmsBackup").mkdirs();
		Files.write(phone("sdcard/Customizer/SmsBackup/old").toPath(), "address\tbody\n1588\tHi\n".getBytes());
		SmsBackup screen = open("451");
		assertEquals(1, list(screen).getAdapter().getCount());
		screen.findViewById(R.id.btn32).performClick();
		idle();
		assertEquals(screen.getString(R.string.sms_msg_06), shadowOf(dialog()).getMessage());
		assertEquals("", dump(SMS, SMS_COLS));
	}

	/** Backs the rows up from the screen, empties the provider, restores the checked backup. */
	private void backUpAndRestore(String code, Uri uri, String file, String[] cols, Object[]... rows) throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		for (Object[] row : rows) {
			ContentValues cv = new ContentValues();
			// Values go in as strings and nulls stay null, so the two dumps compare like with
			// like.
			for (int i = 0; i < cols.length; i++) cv.put(cols[i], row[i] == null ? null : row[i].toString());
			cr.insert(uri, cv);
		}
		String before = dump(uri, cols);
		SmsBackup screen = open(code);

		screen.findViewById(R.id.btn31).performClick();
		idle();
		((EditText) dialog().findViewById(R.id.edtName)).setText("mine");
		// The backup runs in the background behind a progress dialog; waitJob holds until that
		// dialog is no longer the latest.
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		waitJob();
		assertTrue(phone(file).exists());
		ListView list = list(screen);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("mine", list.getAdapter().getItem(0));

		// Emptying the provider first means the final comparison can only pass if the restore put
		// the rows back.
		cr.delete(uri, null, null);
		assertEquals("", dump(uri, cols));
		// Ticking the row's salvchk checkbox marks the backup for restore; without it btn32 stops,
		// as restoreWithNothingCheckedIsStopped shows.
		list.getAdapter().getView(0, null, list).findViewById(R.id.salvchk).performClick();
		screen.findViewById(R.id.btn32).performClick();
		idle();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		waitJob();
		assertEquals(before, dump(uri, cols));
	}

	private static SmsBackup open(String code) {
		Main main = startMain();
		tap(main, 2, code);
		// Main only records the intent for the backup screen, so the test builds that activity
		// itself from the recorded intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		SmsBackup screen = Robolectric.buildActivity(SmsBackup.class, intent).setup().get();
		idle();
		return screen;
	}

	private static ListView list(SmsBackup screen) {
		return (ListView) screen.findViewById(R.id.listView31);
	}

	private static void waitJob() throws Exception {
		// Polls up to 400 times at 50 ms, about 20 s, while the latest dialog is still a progress
		// dialog. It never fails by itself; the asserts that follow do.
		for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** The provider's rows, oldest first, one line each. */
	private static String dump(Uri uri, String[] cols) {
		StringBuilder sb = new StringBuilder();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, cols, null, null, "date");
		while (c.moveToNext()) {
			// Columns are joined by | and each row ends with a newline; a null value is appended
			// as the text null, so a lost or added null still changes the dump.
			for (int i = 0; i < cols.length; i++) sb.append(c.getString(i)).append(i < cols.length - 1 ? "|" : "\n");
		}
		c.close();
		return sb.toString();
	}
}
