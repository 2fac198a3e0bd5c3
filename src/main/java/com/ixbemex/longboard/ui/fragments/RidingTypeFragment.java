/*
 * Lets the user pick one of four riding types and one of three difficulties by tapping icons, and
 * reports each change to the host activity. onAttach requires the activity to implement the
 * listener. onCreate reads the padding flag that picks the layout, onCreateView inflates it and
 * wires the click handlers, and onActivityCreated loads the colours those handlers use. Choices
 * are held in two fields: a type string and a difficulty index where -1 means none. The selected
 * type's icon is drawn in a variant that matches the current difficulty, so every change to either
 * field redraws that icon. setSelection and resetSelection change the state and the views from
 * code without calling the listener.
 */
package com.ixbemex.longboard.ui.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbemex.longboard.R;

public class RidingTypeFragment extends Fragment {

	/**
	 * Type and difficulty views are looked up in onCreateView, so the methods that use them only
	 * work after it has run.
	 */
	private ImageView cruiseIcon;
	private ImageView freestyleIcon;
	private ImageView freerideIcon;
	private ImageView downhillIcon;

	private TextView cruiseText;
	private TextView freestyleText;
	private TextView freerideText;
	private TextView downhillText;

	private ImageView easyIcon;
	private ImageView mediumIcon;
	private ImageView hardIcon;

	private TextView easyText;
	private TextView mediumText;
	private TextView hardText;

	/**
	 * Colours resolved in onActivityCreated; they stay 0 until then.
	 */
	private int easyColor;
	private int mediumColor;
	private int hardColor;

	private int disabledTextColor;
	private int selectedTextColor;

	/**
	 * Null until a type is chosen, otherwise one of "Cruise", "Freestyle", "Freeride" or
	 * "Downhill", matched by equals throughout.
	 */
	private String selectedType;
	/**
	 * -1 means no difficulty; the click handlers set 0, 1 and 2 for easy, medium and hard.
	 */
	private int selectedDifficulty = -1;

	private OnFragmentInteractionListener listener;
	/**
	 * Picks the layout and comes from the argTrackTypePadding argument; it is false when no
	 * arguments were set.
	 */
	private boolean usePadding;

	public RidingTypeFragment(){}

	public static RidingTypeFragment newInstance(boolean usePadding){
		RidingTypeFragment fragment = new RidingTypeFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("argTrackTypePadding", usePadding);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Resources res = getActivity().getResources();
		selectedTextColor = res.getColor(android.R.color.black);
		disabledTextColor = res.getColor(R.color.text_disabled);
		easyColor = res.getColor(R.color.circle_green);
		mediumColor = res.getColor(R.color.circle_orange);
		hardColor = res.getColor(R.color.circle_red);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			// Read here rather than in onCreateView because onCreateView needs the value before it
			// inflates anything.
			usePadding = getArguments().getBoolean("argTrackTypePadding", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Both layouts must contain every view id looked up below, since the results are used
		// without null checks.
		if(usePadding){
			view = inflater.inflate(R.layout.fragment_filter_track_info, container, false);
		}
		else{
			view = inflater.inflate(R.layout.fragment_choose_track_info, container, false);
		}


		cruiseIcon = (ImageView) view.findViewById(R.id.img_first_riding_type);
		freestyleIcon = (ImageView) view.findViewById(R.id.img_second_riding_type);
		freerideIcon = (ImageView) view.findViewById(R.id.img_third_riding_type);
		downhillIcon = (ImageView) view.findViewById(R.id.img_fourth_riding_type);

		cruiseText = (TextView) view.findViewById(R.id.txt_first_riding_type);
		freestyleText = (TextView) view.findViewById(R.id.txt_second_riding_type);
		freerideText = (TextView) view.findViewById(R.id.txt_third_riding_type);
		downhillText = (TextView) view.findViewById(R.id.txt_fourth_riding_type);

		easyIcon = (ImageView) view.findViewById(R.id.imgEasy);
		mediumIcon = (ImageView) view.findViewById(R.id.imgMedium);
		hardIcon = (ImageView) view.findViewById(R.id.imgHard);

		easyText = (TextView) view.findViewById(R.id.txtEasy);
		mediumText = (TextView) view.findViewById(R.id.txtMedium);
		hardText = (TextView) view.findViewById(R.id.txtHard);

		// Each difficulty handler draws its own icon highlighted, greys the other two, and stores
		// the new index before calling applyPressedState. That order matters because
		// updateRidingTypeViews reads selectedDifficulty to pick the variant of the selected
		// type's icon.
		easyIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setIconAndTextColor(easyIcon, easyText, R.drawable.circle_easy_pressed, easyColor);
				setIconAndTextColor(mediumIcon, mediumText, R.drawable.circle_easy_gray, disabledTextColor);
				setIconAndTextColor(hardIcon, hardText, R.drawable.circle_easy_gray, disabledTextColor);
				// For example, with Freeride selected, this makes applyPressedState draw
				// circle_freeride_pressed_easy.
				selectedDifficulty = 0;
				applyPressedState(selectedTextColor);
				listener.onDifficultyChanged(selectedDifficulty);
			}

		});

		mediumIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setIconAndTextColor(mediumIcon, mediumText, R.drawable.circle_medium_pressed, mediumColor);
				setIconAndTextColor(easyIcon, easyText, R.drawable.circle_medium_pressed, disabledTextColor);
				setIconAndTextColor(hardIcon, hardText, R.drawable.circle_medium_gray, disabledTextColor);
				selectedDifficulty = 1;
				applyPressedState(selectedTextColor);
				listener.onDifficultyChanged(selectedDifficulty);
			}

		});

		hardIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setIconAndTextColor(hardIcon, hardText, R.drawable.circle_hard_pressed, hardColor);
				setIconAndTextColor(easyIcon, easyText, R.drawable.circle_hard_pressed, disabledTextColor);
				setIconAndTextColor(mediumIcon, mediumText, R.drawable.circle_hard_pressed, disabledTextColor);
				selectedDifficulty = 2;
				applyPressedState(selectedTextColor);
				listener.onDifficultyChanged(selectedDifficulty);
			}

		});

		// Handlers are attached only to type icons that are visible when the view is created; an
		// icon the layout hides gets no click handling.
		if(cruiseIcon.getVisibility() == View.VISIBLE){
			cruiseIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the type that is already selected does nothing, and the listener is
					// not called again.
					if(selectedType == null || !selectedType.equals("Cruise")){
						// The new type's icon is drawn first, in the variant for the current
						// difficulty; with difficulty 1 this gives circle_cruise_pressed_medium.
						updateRidingTypeViews(cruiseIcon, cruiseText, selectedTextColor, R.drawable.circle_cruise_pressed, 
								R.drawable.circle_cruise_pressed_easy, R.drawable.circle_cruise_pressed_medium, R.drawable.circle_cruise_pressed_hard);
						// When a type was already chosen, only that icon needs greying, because
						// the others were greyed at an earlier selection. On the first selection
						// all three others are greyed.
						if(selectedType != null){
							if(selectedType.equals("Freestyle")){
								setIconAndTextColor(freestyleIcon, freestyleText, R.drawable.circle_freestyle_gray, disabledTextColor);
							}
							else if(selectedType.equals("Freeride")){
								setIconAndTextColor(freerideIcon, freerideText, R.drawable.circle_freeride_gray, disabledTextColor);
							}
							else if(selectedType.equals("Downhill")){
								setIconAndTextColor(downhillIcon, downhillText, R.drawable.circle_race_gray, disabledTextColor);
							}
						}
						else{
							setIconAndTextColor(freestyleIcon, freestyleText, R.drawable.circle_freestyle_gray, disabledTextColor);
							setIconAndTextColor(freerideIcon, freerideText, R.drawable.circle_freeride_gray, disabledTextColor);
							setIconAndTextColor(downhillIcon, downhillText, R.drawable.circle_race_gray, disabledTextColor);
						}
						// The field is updated only after the old type has been read to decide
						// which icon to grey.
						selectedType = "Cruise";
						listener.onRidingTypeChanged(selectedType);
					}
				}

			});
		}

		if(freestyleIcon.getVisibility() == View.VISIBLE){
			freestyleIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(selectedType == null || !selectedType.equals("Freestyle")){
						updateRidingTypeViews(freestyleIcon, freestyleText, selectedTextColor, R.drawable.circle_freestyle_pressed, 
								R.drawable.circle_freestyle_pressed_easy, R.drawable.circle_freestyle_pressed_medium, R.drawable.circle_freestyle_pressed_hard);
						if(selectedType != null){
							if(selectedType.equals("Cruise")){
								setIconAndTextColor(cruiseIcon, cruiseText, R.drawable.circle_cruise_gray, disabledTextColor);
							}
							else if(selectedType.equals("Freeride")){
								setIconAndTextColor(freerideIcon, freerideText, R.drawable.circle_freeride_gray, disabledTextColor);
							}
							else if(selectedType.equals("Downhill")){
								setIconAndTextColor(downhillIcon, downhillText, R.drawable.circle_race_gray, disabledTextColor);
							}
						}
						else{
							setIconAndTextColor(cruiseIcon, cruiseText, R.drawable.circle_cruise_gray, disabledTextColor);
							setIconAndTextColor(freerideIcon, freerideText, R.drawable.circle_freeride_gray, disabledTextColor);
							setIconAndTextColor(downhillIcon, downhillText, R.drawable.circle_race_gray, disabledTextColor);
						}
						selectedType = "Freestyle";
						listener.onRidingTypeChanged(selectedType);
					}
				}

			});
		}

		if(freerideIcon.getVisibility() == View.VISIBLE){
			freerideIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(selectedType == null || !selectedType.equals("Freeride")){
						updateRidingTypeViews(freerideIcon, freerideText, selectedTextColor, R.drawable.circle_freeride_pressed, 
								R.drawable.circle_freeride_pressed_easy, R.drawable.circle_freeride_pressed_medium, R.drawable.circle_freeride_pressed_hard);
						if(selectedType != null){
							if(selectedType.equals("Cruise")){
								setIconAndTextColor(cruiseIcon, cruiseText, R.drawable.circle_cruise_gray, disabledTextColor);
							}
							else if(selectedType.equals("Freestyle")){
								setIconAndTextColor(freestyleIcon, freestyleText, R.drawable.circle_freestyle_gray, disabledTextColor);
							}
							else if(selectedType.equals("Downhill")){ 
								setIconAndTextColor(downhillIcon, downhillText, R.drawable.circle_race_gray, disabledTextColor);
							}
						}
						else{
							setIconAndTextColor(cruiseIcon, cruiseText, R.drawable.circle_cruise_gray, disabledTextColor);
							setIconAndTextColor(freestyleIcon, freestyleText, R.drawable.circle_freestyle_gray, disabledTextColor);
							setIconAndTextColor(downhillIcon, downhillText, R.drawable.circle_race_gray, disabledTextColor);
						}
						selectedType = "Freeride";
						listener.onRidingTypeChanged(selectedType);
					}
				}

			});
		}

		if(downhillIcon.getVisibility() == View.VISIBLE){
			downhillIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same pattern as the cruise handler: skip a repeat tap, draw the downhill
					// icon for the current difficulty, grey the previous or all other types, then
					// store the type and notify the listener.
					if(selectedType == null || !selectedType.equals("Downhill")){
						updateRidingTypeViews(downhillIcon, downhillText, selectedTextColor, R.drawable.circle_race_pressed, 
								R.drawable.circle_race_pressed_easy, R.drawable.circle_race_pressed_medium, R.drawable.circle_race_pressed_hard);
						if(selectedType != null){
							if(selectedType.equals("Cruise")){
								setIconAndTextColor(cruiseIcon, cruiseText, R.drawable.circle_cruise_gray, disabledTextColor);
							}
							else if(selectedType.equals("Freestyle")){
								setIconAndTextColor(freestyleIcon, freestyleText, R.drawable.circle_freestyle_gray, disabledTextColor);
							}
							else if(selectedType.equals("Freeride")){
								setIconAndTextColor(freerideIcon, freerideText, R.drawable.circle_freeride_gray, disabledTextColor);
							}
						}
						else{
							setIconAndTextColor(cruiseIcon, cruiseText, R.drawable.circle_cruise_gray, disabledTextColor);
							setIconAndTextColor(freestyleIcon, freestyleText, R.drawable.circle_freestyle_gray, disabledTextColor);
							setIconAndTextColor(freerideIcon, freerideText, R.drawable.circle_freeride_gray, disabledTextColor);
						}
						selectedType = "Downhill";
						listener.onRidingTypeChanged(selectedType);
					}
				}

			});
		}

		return view;
	}


	/**
	 * Chooses the icon from selectedDifficulty: -1 gives the plain pressed icon, and 0, 1 or 2
	 * give the easy, medium or hard variant. Any other value leaves the image unchanged, but the
	 * text colour is still applied.
	 */
	private void updateRidingTypeViews(ImageView imageIcon, TextView textTitle, int textColor, 
			int defaultIcon, int easyIcon, int mediumIcon, int hardIcon){
		if(selectedDifficulty == -1){
			imageIcon.setImageResource(defaultIcon);
		}
		else{
			switch(selectedDifficulty){
			case 0:
				imageIcon.setImageResource(easyIcon);
				break;
			case 1:
				imageIcon.setImageResource(mediumIcon);
				break;
			case 2:
				imageIcon.setImageResource(hardIcon);
				break;
			}
		}
		textTitle.setTextColor(textColor);
	}



	/**
	 * Redraws only the selected type's icon with the current difficulty; when no type is selected
	 * it does nothing. The else branch treats any other non-null string as Downhill.
	 */
	private void applyPressedState(int textColor){
		if(selectedType != null){
			if(selectedType.equals("Cruise")){
				updateRidingTypeViews(cruiseIcon, cruiseText, textColor, R.drawable.circle_cruise_pressed, 
						R.drawable.circle_cruise_pressed_easy, R.drawable.circle_cruise_pressed_medium, R.drawable.circle_cruise_pressed_hard);
			}
			else if(selectedType.equals("Freestyle")){
				updateRidingTypeViews(freestyleIcon, freestyleText, textColor, R.drawable.circle_freestyle_pressed, 
						R.drawable.circle_freestyle_pressed_easy, R.drawable.circle_freestyle_pressed_medium, R.drawable.circle_freestyle_pressed_hard);
			}
			else if(selectedType.equals("Freeride")){
				updateRidingTypeViews(freerideIcon, freerideText, textColor, R.drawable.circle_freeride_pressed, 
						R.drawable.circle_freeride_pressed_easy, R.drawable.circle_freeride_pressed_medium, R.drawable.circle_freeride_pressed_hard);
			}
			else{
				updateRidingTypeViews(downhillIcon, downhillText, textColor, R.drawable.circle_race_pressed, 
						R.drawable.circle_race_pressed_easy, R.drawable.circle_race_pressed_medium, R.drawable.circle_race_pressed_hard);
			}
		}
	}


	private void setIconAndTextColor(ImageView imageIcon, TextView textTitle, int iconId, int textColor){
		imageIcon.setImageResource(iconId);
		textTitle.setTextColor(textColor);
	}


	/**
	 * Puts every icon back to its normal drawable with black text and clears both fields. The
	 * listener is not told, so the host must update its own copy of the choices.
	 */
	public void resetSelection(){
		setIconAndTextColor(cruiseIcon, cruiseText, R.drawable.circle_cruise_normal, selectedTextColor);
		setIconAndTextColor(freestyleIcon, freestyleText, R.drawable.circle_freestyle_normal, selectedTextColor);
		setIconAndTextColor(freerideIcon, freerideText, R.drawable.circle_freeride_normal, selectedTextColor);
		setIconAndTextColor(downhillIcon, downhillText, R.drawable.circle_race_normal, selectedTextColor);

		setIconAndTextColor(easyIcon, easyText, R.drawable.circle_easy, selectedTextColor);
		setIconAndTextColor(mediumIcon, mediumText, R.drawable.circle_medium, selectedTextColor);
		setIconAndTextColor(hardIcon, hardText, R.drawable.circle_hard, selectedTextColor);

		// After this, the next type tap finds selectedType null and greys all three other types
		// again.
		selectedDifficulty = -1;
		selectedType = null;
	}

	public interface OnFragmentInteractionListener {
		public void onRidingTypeChanged(String ridingType);
		public void onDifficultyChanged(int selectedDifficulty);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that does not implement the interface makes attachment fail with a
			// message naming that activity.
			listener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped on detach so the fragment holds no reference to the old activity.
		listener = null;
	}

	/**
	 * Restores a selection without calling the listener, for example when reopening with earlier
	 * choices. It must be called after onCreateView and onActivityCreated, because it uses the
	 * views and the colours they set up. A difficulty other than -1 to 2 is stored but draws no
	 * difficulty icon.
	 */
	public void setSelection(String type, int difficulty){
		selectedType = type;

		selectedDifficulty = difficulty;
		if(difficulty != -1){
			if(difficulty == 0){
				setIconAndTextColor(easyIcon, easyText, R.drawable.circle_easy_pressed, easyColor);
				setIconAndTextColor(mediumIcon, mediumText, R.drawable.circle_easy_gray, disabledTextColor);
				setIconAndTextColor(hardIcon, hardText, R.drawable.circle_easy_gray, disabledTextColor);
			}
			else if(difficulty == 1){
				setIconAndTextColor(mediumIcon, mediumText, R.drawable.circle_medium_pressed, mediumColor);
				setIconAndTextColor(easyIcon, easyText, R.drawable.circle_medium_pressed, disabledTextColor);
				setIconAndTextColor(hardIcon, hardText, R.drawable.circle_medium_gray, disabledTextColor);
			}
			else if(difficulty == 2){
				setIconAndTextColor(hardIcon, hardText, R.drawable.circle_hard_pressed, hardColor);
				setIconAndTextColor(easyIcon, easyText, R.drawable.circle_hard_pressed, disabledTextColor);
				setIconAndTextColor(mediumIcon, mediumText, R.drawable.circle_hard_pressed, disabledTextColor);
			}
		}

		// A null type leaves the type icons as they are. Otherwise the chosen type is drawn with
		// the just-stored difficulty, and each of the other three is greyed. This differs from the
		// click handlers, which only grey the previous type.
		if(selectedType != null){
			applyPressedState(selectedTextColor);
			if(selectedType.equals("Cruise")){
				setIconAndTextColor(freestyleIcon, freestyleText, R.drawable.circle_freestyle_gray, disabledTextColor);
				setIconAndTextColor(freerideIcon, freerideText, R.drawable.circle_freeride_gray, disabledTextColor);
				setIconAndTextColor(downhillIcon, downhillText, R.drawable.circle_race_gray, disabledTextColor);
			}
			else if(selectedType.equals("Freestyle")){
				setIconAndTextColor(cruiseIcon, cruiseText, R.drawable.circle_cruise_gray, disabledTextColor);
				setIconAndTextColor(freerideIcon, freerideText, R.drawable.circle_freeride_gray, disabledTextColor);
				setIconAndTextColor(downhillIcon, downhillText, R.drawable.circle_race_gray, disabledTextColor);
			}
			else if(selectedType.equals("Freeride")){
				setIconAndTextColor(cruiseIcon, cruiseText, R.drawable.circle_cruise_gray, disabledTextColor);
				setIconAndTextColor(freestyleIcon, freestyleText, R.drawable.circle_freestyle_gray, disabledTextColor);
				setIconAndTextColor(downhillIcon, downhillText, R.drawable.circle_race_gray, disabledTextColor);
			}
			else if(selectedType.equals("Downhill")){
				setIconAndTextColor(cruiseIcon, cruiseText, R.drawable.circle_cruise_gray, disabledTextColor);
				setIconAndTextColor(freestyleIcon, freestyleText, R.drawable.circle_freestyle_gray, disabledTextColor);
				setIconAndTextColor(freerideIcon, freerideText, R.drawable.circle_freeride_gray, disabledTextColor);
			}
		}
	}
}
