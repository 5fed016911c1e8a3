/*
 * Lets the user build a chemical equation as two lists of compound strings, reactants and
 * products, and shows the balanced result. Tapping a side's prompt or an existing row opens one
 * reused input dialog whose text filters an element suggestion list. OK validates the compound
 * before adding or replacing it, and Delete removes it. Every change to either list goes through
 * updateReaction, which rejoins both lists into an equation string, runs the balancer and
 * refreshes the merged list of both sides. The dialog listeners and adapters are created in
 * onViewCreated and must exist before any prompt or update.
 */
package ek.chemlib.commons;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvafen.droidtools.data.EKWrapper;
import com.ralvafen.droidtools.tracker.DroidTracker;
import com.ralvafen.droidtools.widget.EKPieBar;
import com.commonsware.cwac.merge.MergeAdapter;

import ek.chem.R;
import ek.chemlib.chembal.CbComponent;
import ek.chemlib.chembal.CbEqnParser;
import ek.chemlib.chembal.ChemBalance;
import ek.chemlib.core.Chemistry;
import ek.chemlib.core.Element;
import ek.chemlib.core.ElementHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactionBalancerFragment extends CalcFragment {
    /**
     * Index passed to promptCompound for a new compound; being negative, it makes the dialog add
     * rather than edit.
     */
    private static final int ADD = -1;
    /**
     * Compound strings in entry order; the row adapters hold these same list objects and compare
     * against them by reference, so they are changed in place and never reassigned.
     */
    private List<String> mReactionLeft, mReactionRight;
    private ElementListAdapter   mElementAdapter;
    private ReactionAdapter mReactionListAdapter;
    /**
     * Stays null until the first prompt inflates the dialog view.
     */
    private EditText mCompoundInputField;
    private DialogInterface.OnClickListener mCloseDialogListener;
    private View mContainer;
    private View mCompoundInputView;
    /**
     * The most recently opened input dialog; the editor action listener clicks its OK button.
     */
    private AlertDialog mCompoundInputDialog;
    private TextView.OnEditorActionListener mCompoundInputActionListener;
    private TextWatcher mDialogFilter;
    private AdapterView.OnItemClickListener mElementSelectListener;
    /**
     * Built on the first invalid input and reused afterwards.
     */
    private AlertDialog mCompoundErrorDialog;
	public ReactionBalancerFragment() {
        mReactionLeft = new ArrayList<String>();
        mReactionRight = new ArrayList<String>();
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.reaction_balancer_menu, menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.reaction_balancer, container, false);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each clear empties a side in place and then refreshes the equation text and list;
		// unknown items go to the superclass without a refresh.
		switch (item.getItemId()) {
			case R.id.reactionBalanceClearLeft:
				mReactionLeft.clear();
				break;
			case R.id.reactionBalanceClearRight:
				mReactionRight.clear();
				break;
            case R.id.reactionBalanceClearAll:
                mReactionLeft.clear();
                mReactionRight.clear();
                break;
            default:
                return super.onOptionsItemSelected(item);
		}
		updateReaction();
        return true;
	}

    @Override
    public void onStart() {
        super.onStart();
        DroidTracker.trackScreen("Reaction Balancer");
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		
		// One listener serves both prompts and tells them apart by view id.
		CompoundAdder listener = new CompoundAdder();
		mContainer = view;
		mContainer.findViewById(R.id.rxn_left_prompt).setOnClickListener(listener);
		mContainer.findViewById(R.id.rxn_right_prompt).setOnClickListener(listener);
		
		List<Element> elements = ElementHandler.getList();
		// The electron is put first in the suggestion list, ahead of the elements.
		elements.add(0, ElementHandler.electron());
		mElementAdapter = new ElementListAdapter(getActivity(), elements);
		mReactionListAdapter = new ReactionAdapter();
        mCloseDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) { d.dismiss(); }
        };
        mCompoundInputActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean handled = false;
                // Parsed as (Enter key event) OR Done action. Both route through the positive
                // button so the same validation applies. The Enter key comes here on its down and
                // again on its up, so only the down one clicks.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    Button b = mCompoundInputDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        b.performClick();
                    // Both the down and the up event are reported as handled, so neither reaches
                    // other handlers.
                    handled = true;
                }
                return handled;
            }
        };
        mElementSelectListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The input field exists only after the first prompt has inflated the dialog view.
                if (mCompoundInputField == null)
                    return;
                final TextView shortName = (TextView) view.findViewById(R.id.elementSymbol);
                final CharSequence element = shortName.getText();
                // Replaces the whole field with the picked symbol rather than inserting it, then
                // moves the cursor to the end.
                mCompoundInputField.setText(element.toString());
                mCompoundInputField.setSelection(mCompoundInputField.length());
            }
        };
        mDialogFilter = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Each edit narrows the suggestion list to entries matching the current text; this
                // also fires when promptCompound sets the initial text.
                mElementAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        };
		
		ListView lv = (ListView)getActivity().findViewById(R.id.rxn_elementslist);
		lv.setAdapter(mReactionListAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Resources resources = view.getResources();
				// Maps a merged-list position back to a side and index: position 0 is the reactant
				// header, and an empty side still shows one placeholder row. With 2 reactants and
				// 1 product, position 4 gives i = 3, which is not below leftCount 2, so the
				// product index is 3 - 2 - 1 = 0.
				final int leftCount = Math.max(mReactionLeft.size(), 1);
                final int i = position - 1;
				if (i < leftCount) {
					String msg = resources.getString(R.string.addReactantLeft);
					// On an empty side the placeholder gives index 0, which is out of range, so
					// the dialog adds instead of edits.
					promptCompound(msg, mReactionLeft, i);
				} else {
					String msg = resources.getString(R.string.addProductRight);
					promptCompound(msg, mReactionRight, i - leftCount - 1);
				}
			}
		});
		
		updateReaction();
	}
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private AlertDialog.Builder createPromptDialog(String title, View view) {

        AlertDialog.Builder builder;

        // From Honeycomb on, the theme is passed to the builder; older versions force the inverse
        // background instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            builder = new AlertDialog.Builder(mContainer.getContext(), R.style.Base_Theme_AppCompat_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(mContainer.getContext());
            builder.setInverseBackgroundForced(true);
        }

        // A null title or view is left unset, so callers can set it later on the returned builder.
        if (title != null)
            builder.setTitle(title);
        if (view != null)
            builder .setView(view);
        return builder;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void notifyInvalidCompound(String compound) {
        final Resources resources = getActivity().getResources();
        // The dialog and its example text are built once; later calls only reshow it and change
        // the title.
        if (mCompoundErrorDialog == null) {
            final View dialogView = View.inflate(mContainer.getContext(), R.layout.reaction_invalid_dialog, null);

            //format the example formula into a spannable:
            final SpannableStringBuilder example = new SpannableStringBuilder();
            Chemistry.formatFormula("C3H5(OH)3^2+", example);

            AlertDialog.Builder dialogBuilder = createPromptDialog(null, dialogView);
            mCompoundErrorDialog = dialogBuilder
                    .setTitle(R.string.invalidCompound)
                    .setPositiveButton(R.string.ok, null)
                    .create();

            // Shown before the lookups, because the dialog's content views are only installed once
            // show creates it.
            mCompoundErrorDialog.show();
            TextView exampleField = (TextView) mCompoundErrorDialog.findViewById(R.id.compoundExampleField);
            exampleField.setText(resources.getString(R.string.example, "C3H5(OH)3^2+"));
            TextView resultField = (TextView) mCompoundErrorDialog.findViewById(R.id.compoundResultField);
            resultField.setText(example);

        } else {
            mCompoundErrorDialog.show();
        }

        // Replaces the builder's fixed title with the message naming this compound, on the first
        // call and on later ones.
        String errorMessage = resources.getString(R.string.invalidCompound, compound);
        mCompoundErrorDialog.setTitle(errorMessage);
    }

	private void promptCompound(String title, final List<String> compounds, final int index) {
        // Any index outside the list, such as ADD or the empty-side placeholder's 0, means a new
        // compound is added.
        final boolean editing = index >= 0 && index < compounds.size();
		AlertDialog.Builder builder;

        //The dialog view is reused to avoid re-inflation on every dialog
        if (mCompoundInputView == null) {
            mCompoundInputView = View.inflate(mContainer.getContext(), R.layout.reaction_component_dialog, null);
            mCompoundInputField = (EditText) mCompoundInputView.findViewById(R.id.compoundInputField);
            mCompoundInputField.addTextChangedListener(mDialogFilter);
            mCompoundInputField.setOnEditorActionListener(mCompoundInputActionListener);
        } else {//we guarantee that the view is removed from the parent:
            // A view can have only one parent, so the reused view is detached from the previous
            // dialog before the new one adopts it.
            ViewParent parent = mCompoundInputView.getParent();
            if (parent != null)
                ((ViewGroup)parent).removeView(mCompoundInputView);
        }
        final ListView suggestions = (ListView) mCompoundInputView.findViewById(R.id.elementSuggestionList);

        // Prefills the existing compound when editing; the text watcher refilters the suggestions
        // from this text.
        mCompoundInputField.setText(editing ? compounds.get(index) : "");
        suggestions.setAdapter(mElementAdapter);
        suggestions.setOnItemClickListener(mElementSelectListener);

        builder = createPromptDialog(title, mCompoundInputView);

        //some trickery to prevent the auto-dismiss of the dialog by overriding dialog behavior:
        DialogInterface.OnClickListener blankListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {}
        };
        // The real handlers are attached to the buttons after show, once they exist, and decide
        // for themselves whether to dismiss.
        builder .setPositiveButton(R.string.ok, blankListener)
                .setNegativeButton(R.string.cancel, mCloseDialogListener);
        if (editing) {
            builder .setNeutralButton(R.string.delete, blankListener);
        }
        mCompoundInputDialog = builder.create();
        mCompoundInputDialog.show();
        // getButton returns the button only after show; this listener replaces the default one, so
        // the dialog closes only when the input is valid.
        mCompoundInputDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean error = false;
                String result = mCompoundInputField.getText().toString();
                // An empty field does nothing and leaves the dialog open.
                if (!result.equals("")) {
                    // The input is parsed as the left side of a minimal equation to check its
                    // syntax, and it must also have a positive mass; any exception counts as
                    // invalid.
                    try {
                        //some minimal validation
                        new CbEqnParser(result + " = e").parse();
                        error = !(Chemistry.analyzeFormula(result).massAsDouble() > 0);
                    } catch (Exception e) {
                        Log.v("ChemPal", String.format("Error encountered parsing formula '%s'", result), e);
                        error = true;
                    }
                    if (!error) {
                        // The list and index are the ones captured when this dialog was opened.
                        if (editing) compounds.set(index, result);
                        else compounds.add(result);
                        updateReaction();
                        mCompoundInputDialog.dismiss();
                    }
                    else
                        notifyInvalidCompound(result);
                }
            }
        });
        if (editing) {
            mCompoundInputDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Set only when editing, so index is within range here.
                    compounds.remove(index);
                    updateReaction();
                    mCompoundInputDialog.dismiss();
                }
            });
        }
	}
	
	private void updateReaction() {
		TextView rxn = (TextView) mContainer.findViewById(R.id.rxn_text);
		// Both sides need at least one compound; otherwise the incomplete-reaction message is
		// shown.
		boolean valid = mReactionLeft.size() > 0 && mReactionRight.size() > 0;
		if (valid) {
			// For left [H2, O2] and right [H2O] this builds H2 + O2 = H2O.
			String reaction = TextUtils.join(" + ", mReactionLeft).trim()
							+ " = " +
							TextUtils.join(" + ", mReactionRight).trim();
			ChemBalance balance = new ChemBalance(reaction);
			// The solver reports through status: 0 is success. ERROR_GENERIC is also set on an exception
			// and falls through to the generic error message.
			EKWrapper<Integer> status = new EKWrapper<Integer>(0);
			int balances[] = null;
			try {
				// On success it gives one coefficient per term, left terms first and then right
				// terms.
				balances = balance.solve(status);
			}
			catch (Exception e) {
				DroidTracker.trackSilentException("Failed reaction balancing with input: '" + reaction + "'", e);
				status.data = ChemBalance.ERROR_GENERIC;
			}
			
			if (status.data == 0) {
				StringBuilder sb = new StringBuilder();
				// Terms come from the balancer's parsed equation rather than the raw strings, so
				// their order matches balances.
				CbComponent.Equation eqn = balance.getEquation();
				// count runs on across both loops, so the first product uses the coefficient after
				// the last reactant's.
				int count = 0;
				boolean proceed = false;
				for (CbComponent.Term t: eqn.leftTerms) {
					if (proceed)
						sb.append(" + ");
                    // Coefficients of 1 are left out: balances 2, 1, 2 give 2H2 + O2 = 2H2O.
                    if (balances[count] > 1)
					    sb.append(balances[count]);
					sb.append(t);
					
					proceed = true;
					count++;
				}
				sb.append(" = ");
				proceed = false;
				for (CbComponent.Term t: eqn.rightTerms) {
					if (proceed)
						sb.append(" + ");
                    if (balances[count] > 1)
					    sb.append(balances[count]);
					sb.append(t);
					
					proceed = true;
					count++;
				}

                final SpannableStringBuilder formattedReaction = new SpannableStringBuilder();
                Chemistry.formatFormula(sb.toString(), formattedReaction);

                rxn.setText(formattedReaction);
			}
			else {
                int messageId;
                // Only the two known codes get their own messages; any other nonzero status,
                // including the one set on an exception, shows the generic error.
                switch (status.data) {
                    case ChemBalance.ERROR_NO_SOLUTION: messageId = R.string.noBalancedSolution; break;
                    case ChemBalance.ERROR_MANY_SOLUTIONS: messageId = R.string.manyBalancedSolutions; break;
                    default: messageId = R.string.encounteredError;
                }
				rxn.setText(Html.fromHtml("<i>" + getResources().getString(messageId) + "</i>"));
			}
		}
		else {
			rxn.setText(Html.fromHtml("<i>" + getResources().getString(R.string.incompleteReaction) + "</i>"));
		}
		
		// Runs on every path, so the rows always match the current lists.
		mReactionListAdapter.update();
	}


	private class CompoundAdder implements View.OnClickListener {
		@Override
		public void onClick(View v) {
            final Resources resources = v.getResources();
            int id = v.getId();
			if(id == R.id.rxn_left_prompt) {
				promptCompound(resources.getString(R.string.addReactantLeft), mReactionLeft, ADD);
			}
			else if (id == R.id.rxn_right_prompt) {
				promptCompound(resources.getString(R.string.addProductRight), mReactionRight, ADD);
			}	
		}
	}

	/**
	 * Display data for one compound row; a null item stands for the placeholder row.
	 */
	private class ElementListItem {
	    public String name;
	    public int color;
	}

	/**
	 * Rows run as reactants header, reactant rows, products header, product rows, and each side
	 * has at least one row.
	 */
	private class ReactionAdapter extends MergeAdapter {
		private ElementPickerAdapter mLeftAdapter;
        private ElementPickerAdapter mRightAdapter;
		
		public ReactionAdapter() {
            final Context context = mContainer.getContext();
            final View leftHeader = View.inflate(context, R.layout.ek_rxn_balancer_elemheader, null);
			final View rightHeader = View.inflate(context, R.layout.ek_rxn_balancer_elemheader, null);

            ((TextView) leftHeader.findViewById(R.id.item_text)).setText(R.string.reactants);
            ((TextView) rightHeader.findViewById(R.id.item_text)).setText(R.string.products);

            mLeftAdapter = new ElementPickerAdapter(mReactionLeft);
            mRightAdapter = new ElementPickerAdapter(mReactionRight);
			
			addView(leftHeader);
			addAdapter(mLeftAdapter);
            addView(rightHeader);
			addAdapter(mRightAdapter);
		}

        @Override
        public boolean isEnabled(int position) {
            // Disables the two headers: position 0 and the one right after the reactant rows, for
            // example 3 when there are 2 reactants.
            return position != 0 && position != mLeftAdapter.getCount() + 1;
        }

		public void update() {
			mLeftAdapter.update();
			mRightAdapter.update();
			// The merged adapter is notified as well, since the row counts of its parts may have
			// changed.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Reads one side's compounds straight from the shared list, or shows a single placeholder row
	 * when the list is empty.
	 */
	private class ElementPickerAdapter extends BaseAdapter {
		private List<String> mCompounds;

		public ElementPickerAdapter(List<String> compounds) {
			mCompounds = compounds;
		}
		
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
			{
				final LayoutInflater inflater = LayoutInflater.from(getActivity());
				convertView = inflater.inflate(R.layout.ek_rxn_balancer_elem, parent, false);
			}
			// The divider is hidden above each side's first row.
			convertView.findViewById(R.id.elemListDivider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			final View elementColor = convertView.findViewById(R.id.rxnbal_element_color);
			final TextView elementName = (TextView) convertView.findViewById(R.id.rxnbal_element_name);
			
		    ElementListItem item = (ElementListItem) getItem(position);
		    if (item == null) {
		    	item = new ElementListItem();
		    	item.color = 0;
		    	item.name = getActivity().getResources().getString(R.string.noElements);
		    	elementName.setText(item.name);
		    }
		    else {
                final SpannableStringBuilder formatted = new SpannableStringBuilder();
                Chemistry.formatFormula(item.name, formatted);
                elementName.setText(formatted);
            }
			// Forces full opacity, so the placeholder's color 0 becomes opaque black.
			elementColor.setBackgroundColor(0xff000000 | item.color);
		    return convertView;
		}
		
		public void update() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// At least 1, so an empty side still shows its placeholder row.
			return Math.max(mCompounds.size(), 1);
		}

		@Override
		public Object getItem(int position) {
		    ElementListItem item = null;
            if (mCompounds.size() > 0) {
                // Reference comparison tells which side this is; product colors continue after the
                // reactants', so with 3 reactants the first product takes palette entry 3,
                // wrapping by palette length.
                int offset = mCompounds == mReactionRight ? mReactionLeft.size() : 0;
                item = new ElementListItem();
                item.name = mCompounds.get(position);
                item.color = EKPieBar.DEFAULT_COLOR_PALETTE[(position + offset) % EKPieBar.DEFAULT_COLOR_PALETTE.length];
            }
		    return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
