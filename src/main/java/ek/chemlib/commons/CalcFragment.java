/*
 * Focuses the first EditText in a calculator fragment's view once two separate signals have both
 * arrived: the view being created, which sets the first flag, and an outside call to
 * transactionReady, which sets the second.
 */
package ek.chemlib.commons;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvafen.droidtools.util.EKLayoutUtils;

public abstract class CalcFragment extends Fragment
{
	private boolean mReadyFrag = false;
	private boolean mReadyTrans = false;


	@Override
	public abstract View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);


	public void fragmentReady()
	{ mReadyFrag = true; onReady(); }


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		fragmentReady();
	}


	public void transactionReady()
	{ mReadyTrans = true; onReady(); }


	private void onReady()
	{
		// Either call may come first; only the later of the two moves the focus.
		if (mReadyFrag && mReadyTrans)
		{
			// Focus the first edit field
			View editField = EKLayoutUtils.getFirstChildOfClass(getView(), EditText.class);
			if (editField != null)
				editField.requestFocus();
		}
	}
}
