/*
 * Runs a filter form inside a side drawer: a child fragment picks riding type and difficulty, two
 * switches set nearest-only and explorable, a seek bar sets a top speed, and a spinner lists
 * countries by display name. onCreateView builds the views and the name-to-code map, then
 * onActivityCreated adds the child and starts LoadFiltersTask. That task reads stored values into
 * the fragment's fields on a worker thread and pushes them into the views on the main thread.
 * Listeners keep the same fields in step with the views, and Apply or Clear hands them to the host
 * activity through FiltersDrawerCallbacks. setupDrawer must supply the DrawerLayout before the
 * drawer methods or the seek-bar touch handling can use it.
 */
package com.ixbemex.longboard.ui.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.RideConverter;
import android.support.v7.UnitConstants;
import android.support.v7.mw;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbemex.longboard.AppManager;
import com.ixbemex.longboard.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Fragment that displays the filters drawer.
 */
public class FragmentFiltersDrawer extends Fragment{
	
	private static final String TAG = "FiltersDrawerFragment";

	private Button applyButton;
	private Button clearButton;
	private DrawerLayout drawerLayout;

	private View drawerView;

	/**
	 * Only ever assigned false, on Apply.
	 */
	private boolean applying;
	
	private FiltersDrawerCallbacks callbacks;
	
	private SwitchCompat showNearestSwitch;
    private SwitchCompat explorableSwitch;
    private View countryContainer;
    
    private Spinner countriesSpinner;
    private String[] countryNames;
    private HashMap<String, String> countryCodes;
    
    private TextView topSpeedValue;
    private Drawable thumbActive;
    private Drawable thumbDisabled;
    private SeekBar topSpeedSeekBar;
    /**
     * Resource id of the thumb now on the seek bar; it starts at 0, so the first label update
     * always sets a thumb.
     */
    private int currentThumbRes;
    
    private String trackTypeName;
    /**
     * -1 means no difficulty chosen, and a null trackTypeName means no track type; Apply, Clear
     * and the active-filters test all rely on these two sentinels.
     */
    private int difficulty = -1;
    private String country;
    private String countryCode;
    private int topSpeed;
    private boolean showExplorable;
    private boolean showOnlyNearest;
    private int disabledTextColor;
    private int enabledTextColor;
    /**
     * True once stored or applied filters differ from the defaults; Clear calls clearFilters on
     * the activity only while this is set.
     */
    private boolean filtersActive;
    
    private boolean drawerLearned;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // try to read shared preferences file
        drawerLearned = prefs.getBoolean("filters_drawer_learned", true);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
        final Resources res = getActivity().getResources();
        disabledTextColor = res.getColor(R.color.text_disabled);
        enabledTextColor = res.getColor(R.color.colorPrimary);
        thumbActive = res.getDrawable(R.drawable.seek_bar_thumb);
        thumbDisabled = res.getDrawable(R.drawable.apptheme_scrubber_control_disabled_holo);
        
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fragments_filters_container, RidingTypeFragment.newInstance(true), "FragmentChooseTrackTypeAndDiffculity");
        // A drawer re-created from saved state gets the child back with it, so it is added only once.
        if (savedInstanceState == null) {
            transaction.commit();
        }
        // onCreateView has already run at this point, so countryNames exists when the task scans
        // it.
        loadFilters();
	}
	
	public void loadFilters() {
		 // load the saved filters in the background
        new LoadFiltersTask().execute();
	}
	
	/**
	 * Background task that loads filters from shared preferences.
	 */
	public class LoadFiltersTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Stays -1 when no type id is stored.
		 */
		private long trackTypeId;
		/**
		 * Stays -1 when no stored country matches a spinner entry, so the spinner keeps its first
		 * item.
		 */
		private int selectedCountryIndex = -1;
		private boolean learned;
		
		@Override
		protected Void doInBackground(Void... params) {
			return loadPreferences(params);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			updateViews(result);
		}
		
		/**
		 * Load the current filters from shared preferences.
		 */
		protected Void loadPreferences(Void... params){
			// A detached fragment has no context for preferences, so nothing is read and
			// updateViews later returns early too.
			if(getActivity() == null)
				return null;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Defaults match the state Clear produces: explorable on, nearest-only on, speed 0,
			// difficulty and type id -1.
			showExplorable = prefs.getBoolean("showExplorable", true);
			topSpeed = prefs.getInt("currTopSpeed", 0);

			country = prefs.getString("currCountry", null);
			countryCode = prefs.getString("currCountryCode", "");
			difficulty = prefs.getInt("currDifficulty", -1);
			trackTypeId = prefs.getLong("currTrackTypeId", -1);
			trackTypeName = prefs.getString("currTrackTypeName", null);
			showOnlyNearest = prefs.getBoolean("showOnlyNearest", true);
			// A stored id with no stored name gets its name from RideConverter, so the child
			// fragment can still be given a selection.
			if(trackTypeId != -1 && TextUtils.isEmpty(trackTypeName)){
				trackTypeName = RideConverter.getInstance().getRideTypeName(trackTypeId);
			}
			Log.d(TAG, "FiltersReponse doInBackground trackTypeName: " + trackTypeName + ", trackTypeId: " + trackTypeId);
			// Compares display names, so a stored name is found only if the current locale shows
			// the same text; if it matched more than once, the last index would win.
			for (int i = 0; i < countryNames.length; i++) {
                if(country != null && countryNames[i].equals(country)){
                    selectedCountryIndex = i;
                }
            }
			return null;
		}

		/**
		 * Update user interface when filters are loaded.
		 */
		protected void updateViews(Void result){
			// These fields were written on the worker thread in loadPreferences and are read here
			// on the main thread after it finishes.
			if(getActivity() == null)
				return;
            if(trackTypeName != null || difficulty != -1){
            	// The child is looked up by the same tag it was added under in onActivityCreated.
            	RidingTypeFragment ridingTypeFragment = (RidingTypeFragment)getChildFragmentManager().findFragmentByTag("FragmentChooseTrackTypeAndDiffculity");
                if(ridingTypeFragment != null){
                	ridingTypeFragment.setSelection(trackTypeName, difficulty);
                }
            }
            
            updateTopSpeedLabel();
            topSpeedSeekBar.setProgress(topSpeed);
            showNearestSwitch.setChecked(showOnlyNearest);
            explorableSwitch.setChecked(showExplorable);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_item, countryNames);
            countriesSpinner.setAdapter(dataAdapter);
            if(selectedCountryIndex != -1){
                countriesSpinner.setSelection(selectedCountryIndex);
            }
            // Only type, difficulty, speed and explorable count here; a stored country or
            // nearest-only setting alone leaves filtersActive false. For example, a stored speed
            // of 20 sets it, so a later Clear notifies the activity.
            if(trackTypeName != null || difficulty != -1 || topSpeed != 0 || !showExplorable){
                Log.d(TAG, "filtersAplied, trackTypeName: " + trackTypeName + ", difficulty: " + difficulty + 
                		", country: " + country + ", countryCode: " + countryCode + ", topSpeed: " + topSpeed);
                filtersActive = true;
            }
            
            // The country picker is shown only while nearest-only is off, the same rule the switch
            // listener applies.
            if(showOnlyNearest && countryContainer.getVisibility() == View.VISIBLE){
                countryContainer.setVisibility(View.GONE);
            }else if(!showOnlyNearest && countryContainer.getVisibility() != View.VISIBLE){
                countryContainer.setVisibility(View.VISIBLE);
            }
		}
		
		@Override
		protected void onCancelled() {
			// Reports only when learned is set and the fragment is still attached, since onDetach
			// nulls callbacks.
			if(learned && callbacks != null){
				callbacks.onFilterLoadCancelled();
			}
		}
        
	} // end of LoadFiltersTask
	
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, 
                Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_filters_drawer, container, false);

        explorableSwitch = (SwitchCompat)rootView.findViewById(R.id.switchShowExplorable);
        explorableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged called, checked: " + isChecked);
                showExplorable = isChecked;
            }
        });
        countryContainer = rootView.findViewById(R.id.containerCountry);
        showNearestSwitch = (SwitchCompat)rootView.findViewById(R.id.switchShowNearest);
        showNearestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "showOnlyNearest changed: " + isChecked);
                showOnlyNearest = isChecked;
                // Checking the switch hides the country picker and unchecking shows it; setChecked
                // calls from Clear and updateViews reach this listener too.
                if(isChecked && countryContainer.getVisibility() != View.GONE){
                    countryContainer.setVisibility(View.GONE);
                }else if(!isChecked && countryContainer.getVisibility() != View.VISIBLE){
                    countryContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        applyButton = (Button)rootView.findViewById(R.id.btnApplyFilters);
        applyButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With nearest-only off a real country is required; the spinner's first entry is
                // the prompt text, so choosing it counts as none.
                if(!showOnlyNearest && (country == null || "Select a country".equals(country))){
                    Toast.makeText(getActivity(), getString(R.string.filters_country_required), Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d(TAG, "btnApplyFilters clicked, trackTypeName: " + trackTypeName + ", difficulty: " + difficulty +
                        ", country: " + country + ", topSpeed: " + topSpeed);
                // With nearest-only off and no country Apply is refused above, so this refusal of
                // a form with every filter at its default (track type null, difficulty -1, no
                // country, speed 0, explorable on, nearest off) is not reached. The same state with
                // nearest on is sent.
                if(trackTypeName == null && difficulty == -1 && (country == null || "Select a country".equals(country)) && 
                        topSpeed == 0 && showExplorable && !showOnlyNearest){
                    Toast.makeText(getActivity(), getString(R.string.filters_required), Toast.LENGTH_SHORT).show();
                    return;
                }
                applying = false;
                // The prompt entry is sent as no country; the code passed below comes from the
                // map, so a null country gives a null code.
                if("Select a country".equals(country)){
                    country = null;
                    countryCode = "";
                }
                callbacks.applyFilters(trackTypeName, difficulty, country, countryCodes.get(country),
                        topSpeed, showExplorable, showOnlyNearest);
                filtersActive = true;
            }
        });
        clearButton = (Button)rootView.findViewById(R.id.btnClearFilters);
        clearButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	RidingTypeFragment ridingTypeFragment = (RidingTypeFragment)getChildFragmentManager().findFragmentByTag("FragmentChooseTrackTypeAndDiffculity");
                if(ridingTypeFragment != null){
                	ridingTypeFragment.resetSelection();
                }
                // Setting both switches here also runs their listeners, so the country picker is
                // hidden again; the chosen country itself is kept.
                setDifficulty(-1);
                setTrackType(null);
                showOnlyNearest = true;
                showExplorable = true;
                explorableSwitch.setChecked(showExplorable);
                showNearestSwitch.setChecked(showOnlyNearest);
                topSpeed = 0;
                // setProgress fires onProgressChanged, which redraws the label and thumb for speed
                // 0.
                topSpeedSeekBar.setProgress(topSpeed);
                if(filtersActive){
                    callbacks.clearFilters();
                    filtersActive = false;
                }
                AppManager.getInstance().register(new mw("Clear filters"));
            }
        });
        topSpeedValue = (TextView)rootView.findViewById(R.id.txtTopSpeedValue);
        topSpeedSeekBar = (SeekBar)rootView.findViewById(R.id.seekBarTopSpeed);
        topSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // The raw progress value is stored as the speed, so 0 means no speed filter.
                topSpeed = progress;
                updateTopSpeedLabel();
            }
        });
        topSpeedSeekBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Claims every touch on the seek bar so the DrawerLayout does not take a
				// horizontal drag as a swipe; the claim is dropped on ACTION_UP. Returning false
				// lets the seek bar still handle the event.
				drawerLayout.requestDisallowInterceptTouchEvent(true);
				 // ACTION_MASK removes the pointer-index bits so multi-touch events compare
				 // correctly.
				 switch (event.getAction() & MotionEvent.ACTION_MASK) {
		            case MotionEvent.ACTION_UP:
		            	drawerLayout.requestDisallowInterceptTouchEvent(false);
		                break;
		            }
				return false;
			}
		});
        rootView.findViewById(R.id.seek_bar_container).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same claim for the seek bar's container, so drags starting beside the bar are
				// not taken by the drawer either.
				drawerLayout.requestDisallowInterceptTouchEvent(true);
				 switch (event.getAction() & MotionEvent.ACTION_MASK) {
		            case MotionEvent.ACTION_UP:
		            	drawerLayout.requestDisallowInterceptTouchEvent(false);
		                break;
		            }
				return false;
			}
		});

        countryCodes = new HashMap<String, String>();
        String [] isoCountries = Locale.getISOCountries();
        // One slot more than there are ISO codes, for the prompt entry.
        countryNames = new String[isoCountries.length + 1];
        countryNames[0] = "A";
        for (int i = 0; i < isoCountries.length; i++) {
            String countryCode = isoCountries[i];
            Locale locale = new Locale("", countryCode);
            countryNames[i + 1] = locale.getDisplayCountry();
            // Keyed by display name in the current locale; if two codes shared a name, the later
            // code would replace the earlier.
            countryCodes.put(countryNames[i+1], countryCode);
        }
        Log.d(TAG, "countryCodeMap: " + countryCodes);
        // Sorts by String.compareTo, which is code-unit order, not locale order.
        Arrays.sort(countryNames);
        Log.d(TAG, "countryNames: " + countryNames);
        // After sorting, slot 0 is overwritten with the prompt, which maps to an empty code.
        countryNames[0] = "Select a country";
        countryCodes.put(countryNames[0], "");
        countriesSpinner = (Spinner)rootView.findViewById(R.id.spinnerCountries);
        countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                country = countriesSpinner.getSelectedItem().toString();
                countryCode = countryCodes.get(country);
                // Choosing a country turns Apply and Clear back on if disableFilters turned them
                // off.
                if(!applyButton.isEnabled()){
                    enableFilters();
                }
            }
        });
        
        return rootView;
    }
    
    /**
     * Update the top speed label.
     */
    private void updateTopSpeedLabel(){
		// A speed of 25, for example, shows the formatted value "25" plus the speed unit with the
		// active thumb; 0 shows the header text with the disabled thumb.
		if(topSpeed != 0){
			topSpeedValue.setText(getString(R.string.filter_top_speed_value,String.valueOf(topSpeed)) + " " + UnitConstants.Units.speedUnit);
			// The thumb is replaced only when it changes, judged by currentThumbRes.
			if(currentThumbRes != R.drawable.seek_bar_thumb){
				topSpeedSeekBar.setThumb(thumbActive);
				currentThumbRes = R.drawable.seek_bar_thumb;
			}
		}else{
			if(currentThumbRes != R.drawable.apptheme_scrubber_control_disabled_holo){
				topSpeedSeekBar.setThumb(thumbDisabled);
				currentThumbRes = R.drawable.apptheme_scrubber_control_disabled_holo;
			}
			topSpeedValue.setText(getString(R.string.filters_top_speed_header));
		}
    }

	public boolean isDrawerOpen() {
        // False until setupDrawer has supplied the layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    public void setupDrawer(int drawerFragmentId, DrawerLayout drawerLayout,
            Toolbar toolbar, int listViewId) {
        // retrieve the fragment's view by its resource id
        drawerView = getActivity().findViewById(drawerFragmentId);
        this.drawerLayout = drawerLayout;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            // A host that does not implement the interface fails here, on attach, rather than
            // later on Apply or Clear.
            callbacks = (FiltersDrawerCallbacks)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement FiltersDrawerCallbacks.");
        }
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the cancelled-load callback is skipped once detached.
		callbacks = null;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // show the global menu while the drawer is open, otherwise
        // fall back to the default menu.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
        } else {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    public static interface FiltersDrawerCallbacks {
	   /**
	    * Called on Apply with the form's current fields; difficulty is -1 and trackTypeName null
	    * when none is chosen.
	    */
	   public void applyFilters(String trackTypeName, int difficulty, String country, 
	           String countryCode, int topSpeed, boolean showExplorable,
	           boolean showOnlyNearest);
       void onFilterLoadCancelled();
       void clearFilters();
    }

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public void setTrackType(String trackType) {
		this.trackTypeName = trackType;
	}
	
	public void openDrawer() {
	    if (drawerLayout != null) {
            // Both open and close use the right-hand edge, and both do nothing before setupDrawer.
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }
	
	public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }
	
	public void setDrawerLockMode(int lockMode){
		Log.d(TAG, "setDrawerLockMode, lockMode: " + lockMode);
	    if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(lockMode, drawerView);
        }
	}
	
	public void disableFilters(){
		Log.d(TAG, "disableFilters called");
	    // Both buttons and their text colors change together; enableFilters reverses every one of
	    // these steps.
	    applyButton.setEnabled(false);
        clearButton.setEnabled(false);
        applyButton.setTextColor(disabledTextColor);
        clearButton.setTextColor(disabledTextColor);
	}
	
	public void enableFilters(){
		Log.d(TAG, "enableFilters called");
        applyButton.setEnabled(true);
        clearButton.setEnabled(true);
        applyButton.setTextColor(enabledTextColor);
        clearButton.setTextColor(enabledTextColor);
    }
	
}
