package com.mellenia.torrentsearchtool.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's screen and hands: launches the manifest's launcher activity under Robolectric, carries
 * out a user's actions, starts the activities the app starts, answers the store's purchase screen
 * with the billing stand-in's answer, and prints what the screen shows. Holds no app logic.
 * main() reads the actions from standard input, one a line (README).
 */
public final class Phone {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<String> events = new ArrayList<>();
	private ShadowActivity.IntentSenderRequest answeredPurchase;
	private int toastsSeen;

	/** Sets up the device and opens the launcher activity. */
	public static Phone start() throws Exception {
		Device.setUp();
		Phone phone = new Phone();
		Intent launch = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
		phone.open(launch);
		phone.settle();
		return phone;
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Carries out one action, waits until the app is idle, and returns what the screen shows. */
	public String act(String line) throws Exception {
		String[] words = line.trim().split("\\s+", 2);
		String arg = words.length > 1 ? words[1] : "";
		Activity activity = current();
		Dialog dialog = topDialog();
		switch (words[0]) {
			case "type":
				EditText field = activity.getCurrentFocus() instanceof EditText ? (EditText) activity.getCurrentFocus()
						: find(activity.getWindow().getDecorView(), EditText.class);
				field.setText(arg);
				break;
			case "key":
				View target = activity.getCurrentFocus() != null ? activity.getCurrentFocus()
						: find(activity.getWindow().getDecorView(), EditText.class);
				int code = arg.equals("enter") ? KeyEvent.KEYCODE_ENTER : KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase());
				target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				break;
			case "click":
				click(activity, dialog, arg);
				break;
			case "menu":
				menu(activity, arg);
				break;
			case "row":
			case "longrow":
				AdapterView<?> list = find(activity.getWindow().getDecorView(), ListView.class);
				int position = Integer.parseInt(arg);
				View row = list.getAdapter().getView(position, null, list);
				if (words[0].equals("row")) {
					list.performItemClick(row, position, list.getAdapter().getItemId(position));
				} else {
					list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getAdapter().getItemId(position));
				}
				break;
			case "scroll-end":
				ListView results = find(activity.getWindow().getDecorView(), ListView.class);
				AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(results, "mOnScrollListener");
				int count = results.getAdapter().getCount();
				int visible = Math.min(count, 5);
				scroll.onScroll(results, count - visible, visible, count);
				scroll.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				break;
			case "pick":
				ListView items = listView(dialog);
				int index = Integer.parseInt(arg);
				items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
				break;
			case "ok":
			case "cancel":
				int which = words[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
				button(dialog, which).performClick();
				break;
			case "back":
				if (dialog != null) {
					dialog.cancel();
				} else {
					activity.onBackPressed();
				}
				break;
			case "wait":
			case "":
				break;
			default:
				events.add("unknown action: " + words[0]);
		}
		settle();
		return screen();
	}

	/** The list of a v7 or platform AlertDialog. */
	private static ListView listView(Dialog dialog) {
		return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
				: ((android.support.v7.app.AlertDialog) dialog).getListView();
	}

	private static View button(Dialog dialog, int which) {
		return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
				: ((android.support.v7.app.AlertDialog) dialog).getButton(which);
	}

	private void click(Activity activity, Dialog dialog, String idName) {
		View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		View view = findById(root, idName);
		if (view != null) {
			view.performClick();
			return;
		}
		Preference preference = findPreference(activity.getWindow().getDecorView(), idName);
		if (preference instanceof TwoStatePreference) {
			TwoStatePreference toggle = (TwoStatePreference) preference;
			boolean newValue = !toggle.isChecked();
			Preference.OnPreferenceChangeListener listener = toggle.getOnPreferenceChangeListener();
			if (listener == null || listener.onPreferenceChange(toggle, newValue)) {
				toggle.setChecked(newValue);
			}
			return;
		}
		events.add("no view " + idName + " on screen");
	}

	private void menu(Activity activity, String idName) {
		if (idName.equals("home")) {
			shadowOf(activity).clickMenuItem(android.R.id.home);
			if (!activity.isFinishing() && shadowOf(app).peekNextStartedActivity() == null) {
				navigateUp(activity);
			}
			return;
		}
		Menu menu = menu(activity);
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		MenuItem item = menu == null ? null : menu.findItem(id);
		if (item == null || !item.isVisible()) {
			events.add("no menu item " + idName);
		} else {
			menu.performIdentifierAction(id, 0);
		}
	}

	/**
	 * What the system does for Activity.navigateUpTo, which Robolectric leaves undone: the up intent is the manifest
	 * parent's plain intent and the app's parents launch in standard mode, so the parent and everything above it
	 * finish and a new instance of the parent starts from that intent.
	 */
	private void navigateUp(Activity activity) {
		String parent;
		try {
			parent = app.getPackageManager().getActivityInfo(activity.getComponentName(), 0).parentActivityName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			parent = null;
		}
		if (parent == null) {
			return;
		}
		int below = stack.size() - 2;
		while (below >= 0 && !stack.get(below).get().getClass().getName().equals(parent)) {
			below--;
		}
		if (below < 0) {
			activity.finish(); // no parent in the task: only this screen finishes
			return;
		}
		for (int i = stack.size() - 1; i >= below; i--) {
			stack.get(i).get().finish();
		}
		activity.startActivity(new Intent().setClassName(activity, parent));
	}

	private static Menu menu(Activity activity) {
		android.support.v7.widget.Toolbar toolbar = find(activity.getWindow().getDecorView(), android.support.v7.widget.Toolbar.class);
		return toolbar == null ? null : toolbar.getMenu();
	}

	/** Waits for the app's own threads and the main looper, then follows what the app started. */
	public void settle() throws Exception {
		boolean changed = true;
		while (changed) {
			changed = false;
			waitIdle();
			Intent started;
			while ((started = shadowOf(app).getNextStartedActivity()) != null) {
				changed = true;
				if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
					open(started);
				} else {
					events.add("intent: " + describe(started));
				}
			}
			for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
				ShadowActivity.IntentSenderRequest request = shadowOf(controller.get()).getLastIntentSenderRequest();
				if (request != null && request != answeredPurchase) {
					answeredPurchase = request;
					events.add("purchase screen (request " + request.requestCode + ") answered " + (Device.billing().purchaseResultCode() == Activity.RESULT_OK ? "paid" : "unpaid"));
					shadowOf(controller.get()).callOnActivityResult(request.requestCode,
							Device.billing().purchaseResultCode(), Device.billing().purchaseResult());
					changed = true;
				}
				if (controller.get().isFinishing()) {
					boolean wasTop = controller == stack.get(stack.size() - 1);
					stack.remove(controller);
					controller.pause().stop().destroy();
					if (wasTop && !stack.isEmpty()) {
						stack.get(stack.size() - 1).restart().start().resume();
					}
					changed = true;
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws ClassNotFoundException {
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			for (ActivityController<? extends Activity> controller : stack) {
				controller.get().finish();
				controller.pause().stop().destroy();
			}
			stack.clear();
		} else if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		stack.add(Robolectric.buildActivity(type, intent).setup());
	}

	/** Until no thread runs app code and the main looper has nothing due for 100 ms, at most 90 s. */
	public static void waitIdle() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 90000;
		int quiet = 0;
		while (quiet < 10 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = appThreadsBusy() ? 0 : quiet + 1;
			Thread.sleep(10);
		}
	}

	private static boolean appThreadsBusy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			// A thread that has only just started shows no frames of what it will run yet.
			if (!thread.getKey().isDaemon() && thread.getKey().getState() == Thread.State.RUNNABLE && thread.getValue().length <= 1) {
				return true;
			}
			for (StackTraceElement frame : thread.getValue()) {
				String type = frame.getClassName();
				if (type.startsWith("unnamed.") || (type.startsWith("com.mellenia.torrentsearchtool.")
						&& !type.startsWith(Phone.class.getPackage().getName()))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The screen's name and texts, the list's rows, menu, dialogs, and the toasts and intents since the last print. */
	public String screen() {
		StringBuilder b = new StringBuilder();
		Activity activity = current();
		if (activity == null) {
			b.append("== (no screen: the app has closed)\n");
		} else {
			int theme = ReflectionHelpers.getField(activity, "mThemeResource");
			b.append("== ").append(activity.getClass().getSimpleName()).append(" \"").append(activity.getTitle()).append("\" (")
					.append(activity.getResources().getResourceEntryName(theme)).append(")\n");
			walk(activity.getWindow().getDecorView(), b, "  ");
			Menu menu = menu(activity);
			for (int i = 0; menu != null && i < menu.size(); i++) {
				if (menu.getItem(i).isVisible()) {
					b.append("  menu [").append(idName(activity.getResources(), menu.getItem(i).getItemId())).append("] ")
							.append(menu.getItem(i).getTitle()).append("\n");
				}
			}
		}
		Dialog dialog = topDialog();
		if (dialog != null) {
			b.append("  dialog:\n");
			walk(dialog.getWindow().getDecorView(), b, "    ");
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			b.append("  toast: ").append((String) ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text")).append("\n");
		}
		for (String event : events) {
			b.append("  ").append(event).append("\n");
		}
		events.clear();
		return b.toString();
	}

	private static Dialog topDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	private static void walk(View view, StringBuilder b, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(view.getResources(), view.getId());
		String label = view.isClickable() && id != null ? "[" + id + "] " : "";
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			ListAdapter adapter = (ListAdapter) ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i) instanceof Preference) {
					b.append(indent).append(describe((Preference) adapter.getItem(i))).append("\n");
				} else {
					StringBuilder row = new StringBuilder();
					walk(adapter.getView(i, null, (ViewGroup) view), row, "");
					b.append(indent).append("row ").append(i).append(": ").append(row.toString().trim().replace("\n", " | ")).append("\n");
				}
			}
		} else if (view instanceof EditText) {
			b.append(indent).append("[").append(id).append("] field: \"").append(((TextView) view).getText()).append("\"")
					.append(((TextView) view).getHint() != null ? " (hint: " + ((TextView) view).getHint() + ")" : "").append("\n");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			b.append(indent).append(label).append(((TextView) view).getText())
					.append(view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "").append("\n");
		} else if (view instanceof ProgressBar) {
			ProgressBar bar = (ProgressBar) view;
			b.append(indent).append(bar.isIndeterminate() ? "(spinner)" : "(progress " + bar.getProgress() + "%)").append("\n");
		} else if (!label.isEmpty() || (view.isClickable() && view.getContentDescription() != null)) {
			b.append(indent).append(label.isEmpty() ? "[" + view.getContentDescription() + "]" : label.trim()).append("\n");
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				walk(((ViewGroup) view).getChildAt(i), b, indent);
			}
		}
	}

	private static String describe(Preference preference) {
		return "[" + preference.getKey() + "] " + preference.getTitle()
				+ (preference instanceof TwoStatePreference ? (((TwoStatePreference) preference).isChecked() ? " [on]" : " [off]") : "")
				+ (preference.getSummary() != null ? " - " + preference.getSummary() : "");
	}

	private static String describe(Intent intent) {
		if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
			Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			return "chooser \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" -> " + describe(inner);
		}
		return intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
				+ (intent.getComponent() != null ? " " + intent.getComponent().flattenToShortString() : "");
	}

	private static String idName(Resources resources, int id) {
		try {
			return id == View.NO_ID || id == 0 ? null : resources.getResourceEntryName(id);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private static View findById(View view, String idName) {
		if (view.getVisibility() == View.VISIBLE && idName.equals(idName(view.getResources(), view.getId()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findById(((ViewGroup) view).getChildAt(i), idName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Preference findPreference(View view, String key) {
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			for (int i = 0; i < ((AdapterView<?>) view).getAdapter().getCount(); i++) {
				Object item = ((AdapterView<?>) view).getAdapter().getItem(i);
				if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
					return (Preference) item;
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Preference found = findPreference(((ViewGroup) view).getChildAt(i), key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The interactive session that main() runs inside Robolectric. */
	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		@Test
		public void run() throws Exception {
			Phone phone = start();
			System.out.print(phone.screen());
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
				System.out.println("> " + line.trim());
				System.out.print(phone.act(line));
				System.out.flush();
			}
		}
	}

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.aClass(Session.class));
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
