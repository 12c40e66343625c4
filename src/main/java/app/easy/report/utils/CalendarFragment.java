package app.easy.report.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择框：打开时选中构造时给的日期，选好的日期通过 onDateSet 交给调用者（调用者以匿名子类重写它）
 */
public class CalendarFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private Date date;

	public CalendarFragment(Date date) {
		this.date = date;
	}

	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	}

	/**
	 * Callers show anonymous subclasses, which the framework FragmentManager refuses to add, so a
	 * static Picker is shown in its place and reports the picked date to this fragment.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		Picker picker = new Picker();
		picker.calendarFragment = this;
		picker.show(manager, tag);
	}

	public static class Picker extends DialogFragment {
		CalendarFragment calendarFragment;

		/** Re-created by the system (a rotation, say), the picker has lost the caller that takes the date, so it closes. */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (calendarFragment == null) {
				setShowsDialog(false);
				dismiss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar c = Calendar.getInstance();
			c.setTime(calendarFragment.date);
			return new DatePickerDialog(getActivity(), calendarFragment, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		}
	}
}
