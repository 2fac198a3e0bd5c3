/*
 * Lets the user crop an image file and saves the result. After the activity is created, a
 * background task runs an orientation step on the file, decodes it bounded by the screen size, and
 * shows it in the crop view while a progress view is visible. The UiState argument chooses the
 * crop mode, output size and file name. Crop scales the selection, writes it as JPEG at quality 90
 * to external or internal storage, and passes the path to the host. Cancel only notifies the host,
 * which must implement ImageCropListener or onAttach throws.
 */
package com.ixbemex.longboard.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.BitmapUtils;
import android.support.v7.IOUtil;
import android.support.v7.ColorUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ixbemex.longboard.ActivityImage;
import com.ixbemex.longboard.R;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;

public class ImageCropFragment extends Fragment {

	private String imagePath;
	/**
	 * Only COVER and PROFILE are handled in each switch on this value.
	 */
	private ActivityImage.UiState imageType;

	/**** UI ELEMENTS ****/
	private View progressView;
	private CropImageView cropImageView;

	/**
	 * Set in onAttach and cleared in onDetach; every call site null-checks it.
	 */
	private ImageCropListener listener;

	public static ImageCropFragment newInstance(String imagePath, ActivityImage.UiState imageType) {
		ImageCropFragment fragment = new ImageCropFragment();
		Bundle args = new Bundle();
		args.putString("argImagePath", imagePath);
		args.putSerializable("argUiState", imageType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			imagePath = getArguments().getString("argImagePath");
			imageType = (ActivityImage.UiState) getArguments().getSerializable("argUiState");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_crop_image_photo, container, false);
		progressView = view.findViewById(R.id.progress);
		cropImageView = (CropImageView) view.findViewById(R.id.cropImageView);
		switch (imageType) {
			case COVER:
				cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
				break;
			case PROFILE:
				cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
				break;
		}
		cropImageView.setFrameColor(ColorUtils.getColor(getActivity(), R.color.colorPrimary));
		cropImageView.setHandleColor(ColorUtils.getColor(getActivity(), R.color.colorPrimary));
		cropImageView.setGuideColor(ColorUtils.getColor(getActivity(), R.color.colorPrimaryAlmostTransparent));
		// getDimension returns pixels, so dividing by density gives dp: for example, 36 px at
		// density 3.0 gives 12 dp, truncated by the int cast.
		cropImageView.setHandleSizeInDp((int) (getResources()
				.getDimension(R.dimen.crop_image_handle_size) / getResources().getDisplayMetrics().density));
		Button btnCrop = (Button) view.findViewById(R.id.btnCrop);
		btnCrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = null;
				Resources r = getActivity().getResources();
				// These zero defaults are replaced only for COVER and PROFILE.
				int imageRequestedWidth = 0;
				int imageRequestedHeight = 0;
				switch (imageType) {
					case COVER:
						// Cover output spans the full screen width at the cover_photo_height
						// dimension.
						imageRequestedWidth = getResources().getDisplayMetrics().widthPixels;
						imageRequestedHeight = (int) getResources()
								.getDimension(R.dimen.cover_photo_height);
						break;
					case PROFILE:
						// Profile output is square, matching the SQUARE crop mode, so scaling
						// keeps its proportions.
						imageRequestedWidth = (int) r.getDimension(R.dimen.profileImageOriginalWidthHeight);
						imageRequestedHeight = (int) r.getDimension(R.dimen.profileImageOriginalWidthHeight);
						break;
				}
				Bitmap croppedImage = cropImageView.getCroppedBitmap();
				// A null or zero-width crop shows a toast asking for a crop area instead of
				// saving.
				if (croppedImage != null && croppedImage.getWidth() > 0) {
					Bitmap image = Bitmap.createScaledBitmap(croppedImage, imageRequestedWidth,
							imageRequestedHeight, false);
					String fileName = null;
					switch (imageType) {
						case COVER:
							// The names are fixed, so each save replaces the previous image of the
							// same type.
							fileName = "imgCover";
							break;
						case PROFILE:
							fileName = "imgProfile";
							break;
					}
					// The external album directory is used when storage is mounted; otherwise the
					// app's internal files directory is used.
					if (IOUtil.isExternalStorageMounted()) {
						Log.d("FragmentCropImagePhoto", "Saving profile image externally...");
						File imageDir = IOUtil.getAlbumDir(getActivity(), "Longboard Mapp");
						File imageFile = new File(imageDir, fileName);
						try {
							FileOutputStream out = new FileOutputStream(imageFile);
							image.compress(Bitmap.CompressFormat.JPEG, 90, out);
							out.close();
							// If the file cannot be opened or written, path stays null and the
							// listener receives null.
							path = imageFile.getAbsolutePath();
						} catch (IOException e) {
							Log.w("FragmentCropImagePhoto", "Couldn't save profile image to " +
									"external memory: " + e);
						}
					} else {
						Log.d("FragmentCropImagePhoto", "Saving image internally...");
						File imageFile = new File(getActivity().getFilesDir(), fileName);
						try {
							FileOutputStream out = new FileOutputStream(imageFile);
							image.compress(Bitmap.CompressFormat.JPEG, 90, out);
							out.close();
							path = imageFile.getAbsolutePath();
						} catch (IOException e) {
							Log.w("FragmentCropImagePhoto", "Couldn't save profile image to " +
									"internal memory: " + e);
						}
					}
					if (listener != null) {
						// The listener is called even when the write failed.
						listener.onImageCropped(path);
					}
				} else {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), R.string.please_choose_cropped_image_area,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		View btnCancel = view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCropCancelled();
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Resources r = getActivity().getResources();
		// The application context is captured as final for use on the background thread.
		final Context context = getActivity().getApplicationContext();
		// The screen's pixel size bounds the decoded bitmap.
		final int maxWidth = r.getDisplayMetrics().widthPixels;
		final int maxHeight = r.getDisplayMetrics().heightPixels;
		Log.d("FragmentCropImagePhoto", "width: " + maxWidth + ", height: " + maxHeight);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressView.setVisibility(View.VISIBLE);
			}

			@Override
			protected Bitmap doInBackground(Void... params) {
				// This runs before decoding, on the same file, so the decode reads the file after
				// this step.
				BitmapUtils.fixImageOrientation(context, Uri.fromFile(new File(imagePath)),
						maxWidth, maxHeight);
				return IOUtil.decodeSampledBitmap(imagePath, maxWidth, maxHeight);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				Log.d("FragmentCropImagePhoto", "onPostExecute called");
				// onPostExecute runs on the UI thread, so the view can be updated and the progress
				// view hidden here.
				cropImageView.setImageBitmap(bitmap);
				Log.d("FragmentCropImagePhoto", "onPostExecute finished");
				progressView.setVisibility(View.GONE);
			}
		}.execute();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof ImageCropListener) {
			listener = (ImageCropListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the listener makes later button clicks skip the callbacks.
		listener = null;
	}

	/**
	 * Holds the crop callbacks its hosts implement.
	 */
	public interface ImageCropListener {
		void onImageCropped(String path);

		void onCropCancelled();
	}
}
