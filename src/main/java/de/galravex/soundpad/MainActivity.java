/*
 * Shows a grid of sound items for the active soundboard, a navigation drawer listing soundboards,
 * and an ad banner that an in-app purchase removes. It starts and binds a playback service, and a
 * local "playing-finished" broadcast tells it when to redraw grid cells; stopping all playback
 * sends that same broadcast without a position, so the whole grid redraws. Sounds come in through
 * a document picker or a recorder, and onActivityResult turns each returned URI into a file path,
 * a directory scan or a stored content URI before adding it to the active soundboard in the value
 * store. Duplicate paths are skipped. Changes are saved through storeChanges in onStop, after an
 * import, and in onDestroy when the activity is finishing. Opening settings swaps a preference
 * fragment into the content frame, and the back button removes it again.
 */
package de.galravex.soundpad;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.annimon.stream.Stream;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.nononsenseapps.filepicker.Utils;

import de.galravex.soundpad.helper.GridAutoFitLayoutManager;
import de.galravex.soundpad.helper.SimpleItemTouchHelperCallback;
import de.galravex.soundpad.helper.SpacesItemDecoration;
import de.galravex.soundpad.helper.ValueStoreV2Importer;
import de.galravex.soundpad.helper.ValueStoringHelperV2;
import de.galravex.soundpad.util.IabHelper;
import de.galravex.soundpad.util.IabResult;
import de.galravex.soundpad.util.Inventory;
import de.galravex.soundpad.util.Purchase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

	/**
	 * Request codes that onActivityResult and onRequestPermissionsResult use to tell results
	 * apart, so each value must differ from the others. ADF_REQUEST is also handed to the purchase
	 * flow so its result can be passed back to the billing helper.
	 */
	private final static int ADF_REQUEST = 10001;
	private final static int FILE_CODE = 1234;
	private static final int REQUEST_CODE_PERMISSIONS_READ_EXTERNAL_STORAGE = 9999;
	private static final int REQUEST_CODE_RECORDER = 12345;
	/**
	 * Product id that is checked both against a finished purchase and against the queried
	 * inventory.
	 */
	private static final String SKU_ADFREE = "remove_ads";
	private SharedPreferences defaultPrefs;
	/**
	 * Set by the inventory listener and the purchase listener; onPrepareOptionsMenu reads it to
	 * hide the remove-ads item.
	 */
	private boolean isUserAdFree = false;
	private ValueStoringHelperV2 valueStore;
	/**
	 * True while the preference fragment fills the content frame, so that onBackPressed pops that
	 * fragment instead of leaving the activity.
	 */
	private boolean isInSettings;
	/**
	 * Stays null until onServiceConnected runs, because the bind started in onCreate completes
	 * asynchronously; calls made through getService before that point throw.
	 */
	private SoundPlayerService soundPlayerService;
	private boolean mIsPlayerServiceBound;
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			soundPlayerService = ((SoundPlayerService.LocalBinder) service).getService();
			mIsPlayerServiceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only clears the bound flag, so doUnbindService will not unbind; soundPlayerService
			// still holds its old reference.
			mIsPlayerServiceBound = false;
		}
	};

	private SoundGridAdapter soundGridAdapter;
	private AdView adView;
	private GridAutoFitLayoutManager gridAutoFitLayoutManager;
	private RecyclerView recyclerView;
	private TextView textHintEmptyGrid;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * When the broadcast carries a position, only that cell is redrawn. A missing extra defaults
	 * to -1 and redraws the whole grid, which is the case for the broadcast sent by
	 * stopAllAndResetPlayButtons.
	 */
	private BroadcastReceiver mServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("playing-finished".equals(intent.getAction())) {
					int playItemPosition = intent.getIntExtra("item_position", -1);

					if (playItemPosition != -1) {
						// The cell is redrawn only when the service reports that position as no
						// longer playing.
						if(!getService().isPlaying(playItemPosition))
							soundGridAdapter.notifyItemChanged(playItemPosition);
					} else {
						soundGridAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				// Any failure here, such as a service that is not yet bound, is printed and the
				// refresh is dropped.
				e.printStackTrace();
			}
		}
	};
	private MenuItem menuItemBuyAdFree;
	private Toast toastDuplicateFiles;
	private ListView mDrawerList;
	private ArrayAdapter<String> drawerAdapter;
	private EditText mDrawerEtAddSbName;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ArrayList<String> drawerArray;
	private IabHelper mIabHelper;
	private Toolbar toolbar;
	/**
	 * A failed purchase shows the helper's message. A successful purchase of the ad-free product
	 * removes the banner and invalidates the menu, so onPrepareOptionsMenu hides the purchase
	 * item.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
		@Override
		public void onIabPurchaseFinished(IabResult result,
				Purchase purchase){
			if(result.isFailure()){
                Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
			}else if(SKU_ADFREE.equals(purchase.getSku())){
				isUserAdFree = true;
                adView.destroy();
                adView.setVisibility(View.GONE);
                invalidateOptionsMenu();
			}
		}
	};
	/**
	 * Runs only after billing setup has succeeded. If the result is a failure, the banner is
	 * neither hidden nor loaded, so no ad request is made.
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener(){
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv){
			if(result.isSuccess()){
				isUserAdFree = inv.hasPurchase(SKU_ADFREE);
				if (isUserAdFree)	adView.setVisibility(View.GONE);
				else loadAds();
				invalidateOptionsMenu();
			}
		}
	};

	public SoundPlayerService getService() {
		return soundPlayerService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With false, the preference XML defaults are written only the first time, so values the
		// user has set are kept.
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// The night mode is chosen before super.onCreate so that the activity is created with that
		// mode already in effect.
		setNightThemeBasedOnUsersSetting();

		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, SoundPlayerService.class);
		startService(intent);
		// Flags of 0 mean the bind does not create the service; the startService call just before
		// it does. Because the service is also started, it keeps running after unbinding until
		// stopSelf is called in onDestroy.
		bindService(intent, mServiceConnection, 0);

		// The receiver is unregistered at the start of onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mServiceReceiver, new IntentFilter("playing-finished"));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);

        // The main layout is placed inside content_frame, the same container the settings fragment
        // later replaces.
        FrameLayout contentFrame = findViewById(R.id.content_frame);
        View contentView = View.inflate(this, R.layout.main, null);
        contentFrame.addView(contentView);

		valueStore = ValueStoringHelperV2.getInstance(this);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// These steps rely on the toolbar set above: setupSoundboardView sets its title, and the
		// drawer toggle attaches to it.
		setupSoundboardView();
		setupNavigationDrawer();
		setupAds();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	private void setNightThemeBasedOnUsersSetting() {
		boolean isChecked = defaultPrefs.getBoolean("nightmode", false);
		if (isChecked) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		} else {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}
	}

    private void setupSoundboardView() {
		// The old data is imported before the empty-store check, so any imported soundboards count
		// and no extra default board is added.
		ValueStoreV2Importer.importFromV1(this);
		createDefaultSoundboardOnFirstAppStart();

		toolbar.setTitle(valueStore.getActiveSoundboard().getName());

		soundGridAdapter = new SoundGridAdapter(this);

        recyclerView = findViewById(R.id.recyclerView);
		textHintEmptyGrid = findViewById(R.id.tv_emtygrid);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(soundGridAdapter);

		// The width in pixels comes from getColumnWidth and depends on pad mode and the grid-size
		// preference.
		gridAutoFitLayoutManager = new GridAutoFitLayoutManager(this, getColumnWidth());
		recyclerView.setLayoutManager(gridAutoFitLayoutManager);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);


		int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.recyclerview_item_spacing);
		recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

		// Drag and swipe gestures on the grid are passed to the adapter through this callback.
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(soundGridAdapter);
		ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(recyclerView);
	}

	private void setupNavigationDrawer() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.menu_stop_all, R.string.menu_stop_all);

        mDrawerList = findViewById(R.id.drawer_list);
        mDrawerEtAddSbName = findViewById(R.id.drawer_et_addSoundboard);
        ImageButton mDrawerButton = findViewById(R.id.drawer_bt_addSoundboard);

        // The drawer adapter displays this list directly. After every add or remove it is refilled
        // from getSoundboardNames and the adapter is notified, so its order matches the store's
        // indexes.
        drawerArray = new ArrayList<>();
		drawerArray.addAll(valueStore.getSoundboardNames());
        drawerAdapter = new ArrayAdapter<>(this, R.layout.drawer_list_item, drawerArray);

		mDrawerList.setAdapter(drawerAdapter);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerLayout.addDrawerListener(mDrawerToggle);

		// Playback is stopped before the switch, so sounds from the old board do not keep playing.
		// The clicked drawer position is used as the store index, and the grid and empty hint are
		// then refreshed for the new board.
		mDrawerList.setOnItemClickListener((parent, view, position, id) -> {
			stopAllAndResetPlayButtons();

			valueStore.setActiveSoundboard(position);
			String name = valueStore.getActiveSoundboard().getName();
			mDrawerLayout.closeDrawers();
			showTextHintWhenSoundboardEmpty();
			soundGridAdapter.notifyDataSetChanged();
			toolbar.setTitle(name);
		});

		mDrawerList.setOnItemLongClickListener((parent, view, position, id) -> {

            new AlertDialog.Builder(view.getContext())
					.setTitle("Delete entry")
					.setMessage("Are you sure you want to delete this entry?")
					.setPositiveButton("Yes",
							(dialog, which) -> {
								// The first soundboard is never removed; only its sounds are
								// cleared. This means at least one soundboard always remains.
								// Deleting position 0 of ["Soundboard", "Drums"] keeps both names
								// and empties the first board.
								if (position == 0) {
									valueStore.getSoundboardList().get(position).getSoundItemList().clear();
									soundGridAdapter.notifyDataSetChanged();
								} else {
									// After the removal, the drawer list, grid, checked row and
									// title are all rebuilt from the store's new active board.
									valueStore.removeSoundboard(position);
									drawerArray.clear();
									drawerArray.addAll(valueStore.getSoundboardNames());
									drawerAdapter.notifyDataSetChanged();
									soundGridAdapter.notifyDataSetChanged();
									mDrawerList.setItemChecked(valueStore.getActiveSoundboardListPosition(), true);
									toolbar.setTitle(valueStore.getActiveSoundboard().getName());
								}
							})
					.setNegativeButton("Cancel",
							(dialog, whichButton) -> {
        					}).show();

            // Returning true consumes the long press, so the item click listener does not also
            // switch boards.
            return true;
		});

		mDrawerButton.setOnClickListener(v -> {
            String addSoundboardInput = mDrawerEtAddSbName.getText().toString();
            // Only the blank check trims the input. The duplicate check compares the exact text,
            // so "Drums" and "Drums " are both accepted as separate names.
            if (addSoundboardInput.trim().length() == 0) {
                return; // ignore blank name
            }

            if (!valueStore.getSoundboardNames().contains(addSoundboardInput)) {
                // The new board is added without becoming active; the user selects it from the
                // drawer.
                valueStore.addSoundboard(addSoundboardInput);
                drawerArray.clear();
                drawerArray.addAll(valueStore.getSoundboardNames());
                drawerAdapter.notifyDataSetChanged();
                mDrawerEtAddSbName.setText("");

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mDrawerEtAddSbName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                Toast.makeText(v.getContext(), "Name already exists", Toast.LENGTH_SHORT).show();
            }
        });

		// Highlights the drawer row of the board that is active on startup.
		mDrawerList.setItemChecked(valueStore.getActiveSoundboardListPosition(), true);
	}

	private void setupAds() {
		adView = findViewById(R.id.adView);
		String base64EncodePublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		// Billing setup runs asynchronously. On success it queries the inventory, and the
		// inventory listener then either hides the banner or loads an ad.
		mIabHelper = new IabHelper(this, base64EncodePublicKey);

		try {
			MainActivity menuActivity = this;
			mIabHelper.startSetup(result -> {
				if (!result.isSuccess())
					Log.d("Soundpad", "Problem setting up In-app Billing: " + result);
				else {
					try {
						menuActivity.mIabHelper.queryInventoryAsync(menuActivity.mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createDefaultSoundboardOnFirstAppStart() {
		// Only an empty store, after the import above, gets a default board, which is then made
		// active.
		if (valueStore.getSoundboardList().isEmpty()) {
			valueStore.addSoundboard("Soundboard");
			valueStore.setActiveSoundboard(0);
		}
	}

    /**
     * In pad mode the default column width is multiplied by the "gridsizew" preference. For
     * example, a 100 px default and "1.5" give 150; the int cast drops any fraction. Outside pad
     * mode the preference is ignored. Float.valueOf throws on text that is not a number.
     */
    private int getColumnWidth() {
		boolean isPadMode = valueStore.isLayoutPadMode();
        float defaultColumnWidth = getResources().getDimension(R.dimen.default_gridview_column_width);
		float scalingFactor = Float.valueOf(defaultPrefs.getString("gridsizew", "1"));

		if (isPadMode) {
			return (int) (defaultColumnWidth * scalingFactor);
		}else {
			return (int) defaultColumnWidth;
		}
	}

	/**
	 * Stops the service, clears the play flag on every item of the active board, then broadcasts
	 * without a position so the receiver redraws the whole grid. If the service is not bound yet,
	 * the exception is printed and the remaining steps are skipped.
	 */
	private void stopAllAndResetPlayButtons() {
		try {
			getService().stopAll();

			Stream.of(valueStore.getActiveSoundboard().getSoundItemList()).forEach(item -> item.setPlayState(false));

			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("playing-finished"));	

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showTextHintWhenSoundboardEmpty() {
		if (valueStore.getActiveSoundboard().getSoundItemList().isEmpty()) {
			// INVISIBLE rather than GONE keeps the hint's space in the layout.
			textHintEmptyGrid.setVisibility(View.VISIBLE);
		} else {
			textHintEmptyGrid.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle icon with the drawer's restored open or closed state.
		mDrawerToggle.syncState();
	}

	@Override
	protected void onDestroy() {
		// When the activity is finishing, playback stops, data is saved and the service stops
		// itself. On other destroys, such as a configuration change, the service keeps running for
		// the recreated activity. Unbinding happens in both cases.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mServiceReceiver);

		if(isFinishing()) {
			stopAllAndResetPlayButtons();
			valueStore.storeChanges();
			getService().stopSelf();
		}
		doUnbindService();

		// The reference is cleared so that later menu or result handling sees null and skips the
		// helper.
		try{if(mIabHelper != null){mIabHelper.disposeWhenFinished();	mIabHelper = null;}}
		catch(Exception e){ e.printStackTrace(); }

		adView.destroy();
		super.onDestroy();
	}

	private void doUnbindService() {
		if (mIsPlayerServiceBound) {
			unbindService(mServiceConnection);
			mIsPlayerServiceBound = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		// The pad-mode checkbox is initialised from the stored flag.
		boolean isPad = valueStore.isLayoutPadMode();
		menu.findItem(R.id.menu_pad_mode).setChecked(isPad);

		// Kept so onPrepareOptionsMenu can hide the item after invalidateOptionsMenu. It is only
		// ever hidden and never shown again.
		menuItemBuyAdFree = menu.findItem(R.id.menu_remove_ads);
		return true;
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
    	super.onPrepareOptionsMenu(menu);
        if(isUserAdFree && menu != null && menuItemBuyAdFree != null)	menuItemBuyAdFree.setVisible(false);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle handles the home icon first.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
			case R.id.menu_add:
				// Without the read permission, the request is made and the chooser opens from
				// onRequestPermissionsResult once the permission is granted.
				int permissionCheckReadExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
				if (permissionCheckReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSIONS_READ_EXTERNAL_STORAGE);
				} else {
					showFileChooser();
				}
				break;
			case R.id.menu_record:
				// The recording comes back under REQUEST_CODE_RECORDER, and its returned URI path
				// is stored as the sound path.
				startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_CODE_RECORDER);
				break;
			case R.id.menu_pad_mode:
				// A checkable menu item does not toggle itself, so both the item and the stored
				// flag are flipped here. The column width is then recomputed for the new mode.
				if (item.isChecked()) {
					item.setChecked(false);
					valueStore.setIsPadMode(false);
				} else {
					item.setChecked(true);
					valueStore.setIsPadMode(true);
				}
				gridAutoFitLayoutManager.setColumnWidth(getColumnWidth());
				recyclerView.setAdapter(soundGridAdapter); // invalidate view binding

				break;
			case R.id.menu_remove_ads:
				// Clears any pending asynchronous flag in the helper so the purchase flow can
				// start. A null helper is turned into an exception so the same catch shows the
				// "Error" toast.
				if (mIabHelper != null) mIabHelper.flagEndAsync();
				try {
					if (mIabHelper != null) {
						mIabHelper.launchPurchaseFlow(this, SKU_ADFREE, ADF_REQUEST, mPurchaseFinishedListener, "");
					} else {
						throw new NullPointerException();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.menu_settings:
				// Adding the transaction to the back stack lets onBackPressed pop it. The flag
				// tells onBackPressed to do that instead of closing the activity.
				isInSettings = true;
				getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.replace(R.id.content_frame, new Preferences()).addToBackStack(null).commit();
				break;
			case R.id.menu_stop_all:
				stopAllAndResetPlayButtons();
				break;
		}
		// Every handled case still falls through to the superclass.
		return super.onOptionsItemSelected(item);
	}

	private void showFileChooser() {
		// From KitKat on, the document picker is used with multiple selection and a list of audio,
		// video, ogg and flac types. Older versions use GET_CONTENT through a chooser with
		// picker-specific extras.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent openDoc = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			openDoc.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			openDoc.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			openDoc.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"audio/*", "video/*", "application/ogg", "application/x-ogg", "application/flac", "application/x-flac"});
			openDoc.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			openDoc.putExtra("android.content.extra.SHOW_ADVANCED", true);
			openDoc.putExtra("android.content.extra.FANCY", true);
			openDoc.setType("audio/*,video/*");
			startActivityForResult(openDoc, FILE_CODE);
		} else {
			Intent getFileDirect = new Intent(Intent.ACTION_GET_CONTENT);
			getFileDirect.putExtra("nononsense.intent.MODE", 2);
			getFileDirect.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			getFileDirect.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
			getFileDirect.setType("audio/*,video/*");
			startActivityForResult(Intent.createChooser(getFileDirect, "Select a file"), FILE_CODE);
		}
	}

	/**
	 * For content URIs the resolver supplies the type. Otherwise the type comes from the file
	 * extension: "/sdcard/a.mp3" gives "mp3" and then "audio/mpeg". If the URL form yields no
	 * extension, the extension is taken from the path instead. The result is null when nothing
	 * matches.
	 */
	private String getMimeType(Uri uri) {
		String mimeType;
		if (uri.getScheme() != null && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			ContentResolver cr = getContentResolver();
			mimeType = cr.getType(uri);
		} else {
			String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
			if (fileExtension.isEmpty())
				fileExtension = MimeTypeMap.getFileExtensionFromUrl(FileUtils.getExtension(uri.getPath()));
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					fileExtension.toLowerCase()
			);
		}
		return mimeType;
	}

	private boolean isMediaFile(Uri uri) {
		String mimeType = getMimeType(uri);
		// A null type counts as not media. The ogg test catches types such as application/ogg that
		// begin with neither audio nor video.
		return mimeType != null && (mimeType.startsWith("audio") || mimeType.startsWith("video") || mimeType.contains("ogg"));
	}

	/**
	 * For content URIs this reads the DATA column of the first row, and for file URIs it returns
	 * the path. Other schemes, an empty cursor or a failed query give null.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String path = null;

		if ("content".equalsIgnoreCase(contentUri.getScheme())) {
			String[] projection = {MediaStore.Images.Media.DATA};

			try (Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null)) {
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.moveToFirst()) {
						path = cursor.getString(column_index);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
			path = contentUri.getPath();
		}

		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == FILE_CODE && resultCode == RESULT_OK) {
			Utils.getSelectedFilesFromResult(data);

			// Multiple selections arrive as ClipData and a single selection arrives in getData.
			// URIs containing this app's package name are turned into file URIs, while the
			// permission is persisted for the URI as it was originally returned. Saving and the
			// grid refresh happen once after all items.
			ClipData clipData = data.getClipData();
			if (clipData != null) {
				for (int i = 0; i < clipData.getItemCount(); i++) {
					Uri uri = clipData.getItemAt(i).getUri();
					if (uri.toString().contains(getPackageName())) {
						File file = Utils.getFileForUri(uri);
						uri = Uri.fromFile(file);
					}

					persistUriPermissionWhenDocumentUri(data, clipData.getItemAt(i).getUri());
					addFileToSoundboard(uri);
				}
			} else {
				if (data.getData() != null) {
					persistUriPermissionWhenDocumentUri(data, data.getData());
					addFileToSoundboard(data.getData());
				}
			}

			valueStore.storeChanges();
			soundGridAdapter.notifyDataSetChanged();
		} else if (requestCode == REQUEST_CODE_RECORDER && resultCode == RESULT_OK) {
            // A null result ends here. A null URI inside it throws, and that exception is caught
            // and printed below.
            if (data == null) return;
			try {
                Uri recordUri = data.getData();
                addSoundItem(recordUri.getPath());
				soundGridAdapter.notifyDataSetChanged();

                Toast.makeText(this, "Saved: " + recordUri.getPath(), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == ADF_REQUEST && mIabHelper != null) {
			// The billing helper needs the purchase result to complete the flow and call
			// mPurchaseFinishedListener.
			mIabHelper.handleActivityResult(resultCode, data);
		}
	}


	private void persistUriPermissionWhenDocumentUri(Intent data, Uri uri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(this, uri)) {
			// Masking with the read flag keeps only the read grant; for example, read plus
			// persistable flags become just read. The result is passed to
			// takePersistableUriPermission.
			int takeFlags = data.getFlags();
			takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION; // keep only the read grant

			getContentResolver().takePersistableUriPermission(uri, takeFlags);
		}
	}

	/**
	 * Tries, in order: a local file or directory, then a real path from the media store, then the
	 * raw content URI string. A directory adds its media files, and a file or path is added only
	 * when it has a media type. The content URI fallback is added without a type check.
	 */
	private void addFileToSoundboard(Uri uri) {
		File file = null;
		try {
			file = FileUtils.getFile(this, uri);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (file != null && file.isDirectory()) {
			addFilesFromDirectory(file.getPath());
		} else if (file != null && file.isFile()) {
			if (isMediaFile(uri)) {
				addSoundItem(file.getPath());
			}
		} else {
			String realPathFromURI = getRealPathFromURI(uri);
			if (realPathFromURI != null) {
				Uri uriReal = Uri.parse(realPathFromURI);
				if (isMediaFile(uriReal)) {
					addSoundItem(realPathFromURI);
				}
			} else if (uri.getScheme().equals("content")) {
				addSoundItem(uri.toString());

				// On a background thread the stream is opened and closed; an IOException is only
				// printed.
				AsyncTask.execute(() -> {
					try (InputStream stream = getContentResolver().openInputStream(uri)) {
						// Only opened, and closed again at once.
					} catch (IOException e) {
						e.printStackTrace();
					}
				});
			}
		}
	}


	private void addFilesFromDirectory(String directoryPath) {
		File directory = new File(directoryPath);
		// listFiles returns null when the path is not a readable directory. Only direct children
		// are checked, so subdirectories are skipped.
		File[] files = directory.listFiles();
		boolean hasMediaFile = false;

		if (files == null || files.length == 0) {
			Toast.makeText(this, "No Files found", Toast.LENGTH_SHORT).show();
			return;
		}

		for (File file : files) {
			// Parsing the bare path gives a URI with no scheme, so getMimeType uses the extension
			// branch.
			if (file.isFile() && isMediaFile(Uri.parse(file.getPath()))) {
				addSoundItem(file.getAbsolutePath());
				hasMediaFile = true;
			}
		}

		if (!hasMediaFile) {
			Toast.makeText(this, "No valid audio files found", Toast.LENGTH_SHORT).show();
		}
	}

	private void addSoundItem(String fileName) {

		// Duplicates are exact string matches within the active board only, so the same file can
		// appear on several boards.
		boolean duplicatePathInSoundboard = Stream.of(valueStore.getActiveSoundboard().getSoundItemList())
				.anyMatch(soundItem -> soundItem.getPath().equals(fileName));

		if (!duplicatePathInSoundboard) {
			Uri uri = Uri.parse(fileName);
			if (uri != null && uri.getScheme() != null && uri.getScheme().equals("content")) {
				// The last path segment is used as the name unless the resolver returns a row with
				// a display name.
				String name = uri.getLastPathSegment();
				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(uri, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				valueStore.getActiveSoundboard().addSoundItem(fileName, name);
			} else {
				valueStore.getActiveSoundboard().addSoundItem(fileName);
			}
		} else {
			// Cancelling the previous toast means an import with many duplicates shows a single
			// message instead of a queue.
			if (toastDuplicateFiles != null) {
				toastDuplicateFiles.cancel();
			}
			toastDuplicateFiles = Toast.makeText(this, "Ignored duplicate file(s) ", Toast.LENGTH_SHORT);
			toastDuplicateFiles.show();
		}
	}

	@Override
	public void onBackPressed() {
		if (isInSettings) {
			getFragmentManager().popBackStack();
			isInSettings = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The banner is paused and resumed along with the activity's lifecycle.
		adView.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Playback stops only when the activity is finishing, but changes are saved on every stop.
		if(isFinishing()) stopAllAndResetPlayButtons();
		valueStore.storeChanges();
	}

	@Override
	protected void onResume() {
		// The hint is refreshed whenever the activity returns, in case sounds were added or
		// removed while it was away.
		showTextHintWhenSoundboardEmpty();
		super.onResume();
        adView.resume();
	}

    @Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_PERMISSIONS_READ_EXTERNAL_STORAGE:
				// An empty result array means the request was interrupted. A denial does nothing,
				// so the user has to choose "add" again.
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						showFileChooser();
					}
				}
				break;
		}
	}

    /**
     * Called only from the inventory listener, when the user does not own the ad-free product.
     */
    private void loadAds() {
		adView.setVisibility(View.VISIBLE);
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }
}
