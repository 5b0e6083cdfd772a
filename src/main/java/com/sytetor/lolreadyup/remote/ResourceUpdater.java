/*
 * Downloads game data and images into a "resources" folder in the app's files dir, one category at
 * a time: champions, items, runes_reforged and summoner_spells. checkForUpdates starts a
 * VersionFetchTask and downloadUpdates starts an UpdateTask, both with the same listener. For each
 * category UpdateTask fetches the region-specific JSON and the version-wide md5 manifest. It then
 * hashes each listed file's local copy, or the bundled asset, and downloads only mismatches.
 * Progress and the final result reach the listener on the UI thread, and one failed step makes the
 * result false without stopping later steps.
 */
package com.sytetor.lolreadyup.remote;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.sytetor.lolreadyup.R;
import com.sytetor.lolreadyup.util.Md5Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles downloading resources/data files from the remote server.
 */
public class ResourceUpdater {
	private UpdateListener listener;
	private Context context;

	public ResourceUpdater(Context context, UpdateListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void checkForUpdates() {
		VersionFetchTask task = new VersionFetchTask(context, listener);
		task.execute();
	}

	public void downloadUpdates(String version, String region) {
		UpdateTask task = new UpdateTask(context, listener, version, region);
		task.execute();
	}


	// Do this in a background task to prevent the UI from locking up
	private static class UpdateTask extends AsyncTask<Void, RemoteUpdateProgress, Boolean> {
		private UpdateListener listener; // can be null!
		private Context context;
		private String version;
		private String region;

		public UpdateTask(Context context, UpdateListener listener, String version, String region) {
			this.context = context;
			this.listener = listener;
			this.version = version;
			this.region = region;
		}


		@Override
		protected Boolean doInBackground(Void... params) {
			// Eight progress steps; each publishProgress uses ofs++ so the reported percentages
			// are 0, 12, 25, 37, 50, 62, 75, 87 (the int cast truncates 12.5 to 12), and the final
			// report uses ofs = 8 for 100.
			float divs = 8;
			float ofs = 0;
			// Combined with the non-short-circuit &= so every later download still runs after an
			// earlier one fails.
			boolean success = true;
			// JSON data lives under version/region, while md5 manifests and images are fetched
			// from the version path shared by all regions.
			final String baseUrl = String.format("%s/%s", "https://data.app-resources.example:8443/data", version);
			String urlWithRegion = String.format("%s/%s", baseUrl, region);

			// make the resources folder
			File resources = new File(context.getFilesDir(), "resources");
			resources.mkdir();

			// sub-dirs for separate data types
			String resourcesPath = Md5Utils.joinPath(context.getFilesDir().getAbsolutePath(), "resources");
			new File(resourcesPath, "champions").mkdir();
			new File(resourcesPath, "items").mkdir();
			new File(resourcesPath, "runes_reforged").mkdir();
			new File(resourcesPath, "summoner_spells").mkdir();

			// CHAMPIONS
			publishProgress(new RemoteUpdateProgress((int)(100f * ofs++/divs), context.getString(R.string.updating_champions)));
			// Destinations are relative to the files dir; downloadFile adds that prefix itself.
			success &= downloadFile(Md5Utils.joinPath(urlWithRegion, "champions/champions.json"), Md5Utils.joinPath("resources", "champions/champions.json"));

			success &= downloadFile(Md5Utils.joinPath(baseUrl, "champions/md5"), Md5Utils.joinPath("resources", "champions/md5"));

			publishProgress(new RemoteUpdateProgress((int)(100f * ofs++/divs), context.getString(R.string.updating_champion_images)));
			// The manifest path here is absolute because readManifest opens it directly with a
			// FileInputStream.
			success &= updateFiles("champions", Md5Utils.joinPath(resourcesPath, "champions/md5"));

			// ITEMS
			publishProgress(new RemoteUpdateProgress((int)(100f * ofs++/divs), context.getString(R.string.updating_items)));
			success &= downloadFile(Md5Utils.joinPath(urlWithRegion, "items/items.json"), Md5Utils.joinPath("resources", "items/items.json"));

			success &= downloadFile(Md5Utils.joinPath(baseUrl, "items/md5"), Md5Utils.joinPath("resources", "items/md5"));

			publishProgress(new RemoteUpdateProgress((int)(100f * ofs++/divs), context.getString(R.string.updating_item_images)));
			success &= updateFiles("items", Md5Utils.joinPath(resourcesPath, "items/md5"));


			// RUNES
			publishProgress(new RemoteUpdateProgress((int)(100f * ofs++/divs), context.getString(R.string.updating_runes)));
			success &= downloadFile(Md5Utils.joinPath(urlWithRegion, "runes_reforged/runes_reforged.json"), Md5Utils.joinPath("resources", "runes_reforged/runes_reforged.json"));

			success &= downloadFile(Md5Utils.joinPath(baseUrl, "runes_reforged/md5"), Md5Utils.joinPath("resources", "runes_reforged/md5"));

			publishProgress(new RemoteUpdateProgress((int)(100f * ofs++/divs), context.getString(R.string.updating_runes)));
			success &= updateFiles("runes_reforged", Md5Utils.joinPath(resourcesPath, "runes_reforged/md5"));


			// SUMMONER SPELLS
			publishProgress(new RemoteUpdateProgress((int)(100f * ofs++/divs), context.getString(R.string.updating_summoner_spells)));
			success &= downloadFile(Md5Utils.joinPath(urlWithRegion, "summoner_spells/summoner-spells.json"), Md5Utils.joinPath("resources", "summoner_spells/summoner-spells.json"));

			success &= downloadFile(Md5Utils.joinPath(baseUrl, "summoner_spells/md5"), Md5Utils.joinPath("resources", "summoner_spells/md5"));

			publishProgress(new RemoteUpdateProgress((int)(100f * ofs++/divs), context.getString(R.string.updating_summoner_spell_images)));
			success &= updateFiles("summoner_spells", Md5Utils.joinPath(resourcesPath, "summoner_spells/md5"));

			// ofs is not incremented here, so this last report is 100 percent.
			publishProgress(new RemoteUpdateProgress((int)(100f * ofs/divs), context.getString(R.string.update_complete)));
			return success;
		}

		@Override
		protected void onProgressUpdate(RemoteUpdateProgress... progress) {
			// Runs on the UI thread; each publishProgress call passes a single item, so only
			// status[0] is forwarded.
			notifyProgress(progress);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			notifyFinished(result);
		}

		/**
		 * Notifies the listener of update progress
		 */
		protected void notifyProgress(RemoteUpdateProgress... status) {
			if (listener != null) {
				listener.onProgress(status[0]);
			}
		}

		protected void notifyFinished(Boolean result) {
			if (listener != null) {
				listener.onFinished(result);
			}
		}

		/**
		 * Updates the files in the given category (champions, runes, etc.)
		 */
		private boolean updateFiles(String category, String md5Filename) {
			boolean success = true;
			// Same remote base as baseUrl in doInBackground, extended by the category, so a
			// manifest entry "a.png" under items maps to version/items/a.png.
			final String baseRemoteDataUrl = Md5Utils.joinPath(String.format("%s/%s", "https://data.app-resources.example:8443/data", this.version), category);
			File categoryDir = new File(Md5Utils.joinPath(Md5Utils.joinPath(context.getFilesDir().getAbsolutePath(), "resources"), category));
			for (String file : findChangedFiles(category, md5Filename)) {
				// Manifest names come from the server; one such as "../x.json" that resolves
				// outside the category folder is not downloaded and marks the update as failed.
				if (!isInsideDir(categoryDir, file)) {
					Log.w("LoLReadyUp", "Skipping file outside of resource folder: " + file);
					success = false;
					continue;
				}
				String remoteSrc = Md5Utils.joinPath(baseRemoteDataUrl, file);
				String localDst = Md5Utils.joinPath(Md5Utils.joinPath("resources", category), file);
				success &= downloadFile(remoteSrc, localDst);
			}
			return success;
		}

		/**
		 * Returns true if the given name resolves to a path below the given folder.
		 */
		private boolean isInsideDir(File dir, String name) {
			try {
				String base = dir.getCanonicalPath();
				String target = new File(dir, name).getCanonicalPath();
				// The trailing separator stops a sibling such as ".../items_old/a.png" from
				// passing as inside ".../items", and excludes the folder itself.
				return target.startsWith(base + File.separator);
			} catch (IOException e) {
				// A name whose canonical path cannot be resolved is treated as outside.
				return false;
			}
		}

		/**
		 * Finds all changed (or new) files in the given category by comparing
		 * the hashes listed in the md5 file with the downloaded resource or,
		 * if it was not downloaded, with the bundled asset.
		 * 
		 * @return The list of files that have changed.
		 */
		private List<String> findChangedFiles(String category, String md5Filename) {
			List<String> changedFiles = new ArrayList<String>();
			String localCategoryPath = Md5Utils.joinPath(Md5Utils.joinPath(context.getFilesDir().getAbsolutePath(), "resources"), category);
			Map<String, String> listedHashes = readManifest(md5Filename);
			AssetManager am = context.getAssets();

			// HashMap iteration order is unspecified, so files are checked and downloaded in no
			// fixed order.
			for (String file : listedHashes.keySet()) {
				String listedHash = listedHashes.get(file);
				String localFile = Md5Utils.joinPath(localCategoryPath, file);
				String assetFile = Md5Utils.joinPath(Md5Utils.joinPath("resources", category), file);

				// check if exists as downloaded resource
				File resource = new File(localFile);
				// A previously downloaded copy takes precedence over the asset bundled in the APK.
				if (resource.exists()) {
					try {
						FileInputStream fis = new FileInputStream(resource);
						String md5Hex = Md5Utils.computeMd5Hex(fis);
						if (!md5Hex.equals(listedHash)) {
							changedFiles.add(file);
						}
						fis.close();
					} catch (Exception e) { }

				} else {
					// not downloaded, so compare against the apk asset
					boolean foundInAssets = false;
					try {
						InputStream is = am.open(assetFile);
						// Set only once open succeeds, so a missing asset falls through to the add
						// below, while a hashing error after opening does not.
						foundInAssets = true;
						String md5Hex = Md5Utils.computeMd5Hex(is);
						if (!md5Hex.equals(listedHash)) {
							changedFiles.add(file);
						}
						is.close();
					} catch (Exception e) { }

					// not in the assets either, so add to changed list
					if (!foundInAssets) {
						changedFiles.add(file);
					}
				}
			}

			return changedFiles;
		}

		/**
		 * Reads the manifest file and returns a map of filename:hash.
		 */
		private Map<String, String> readManifest(String file) {
			Map<String, String> fileHashes = new HashMap<String, String>();
			try {
				FileInputStream fis = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(isr);
				String line;
				while ((line = br.readLine()) != null) {
					// Each line is "name hash"; splitting at the last space lets names contain
					// spaces, e.g. "Lee Sin.png 0a1b" gives key "Lee Sin.png" and value "0a1b". A
					// duplicate name keeps the later hash.
					int lastSpace = line.lastIndexOf(" ");
					fileHashes.put(line.substring(0, lastSpace), line.substring(lastSpace+1, line.length()));
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			// A missing or unreadable manifest yields an empty map, so nothing in that category is
			// downloaded and updateFiles reports success.
			return fileHashes;
		}

		private boolean downloadFile(String remoteSrc, String destPath) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			// destPath is relative to the files dir, e.g. "resources/items/items.json".
			String filename = Md5Utils.joinPath(context.getFilesDir().getAbsolutePath(), destPath);
			// Written beside the file and moved over it only when whole, so a broken download keeps the old file
			File partial = new File(filename + ".part");
			try {
				URL url = new URL(remoteSrc);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.w("LoLReadyUp", "Error downloading file, does it exist? " + remoteSrc);
					return false;
				}

				// download the file
				input = connection.getInputStream();
				output = new BufferedOutputStream(new FileOutputStream(partial));
				byte data[] = new byte[4096];
				int count;
				while ((count = input.read(data)) != -1) {
					// stop if the task was cancelled
					if (isCancelled()) {
						input.close();
						return false;
					}
					output.write(data, 0, count);
				}
				output.close();
				// The existing file is replaced only after the output is flushed and closed; a
				// failed rename reports failure.
				if (!partial.renameTo(new File(filename))) {
					return false;
				}
			} catch (Exception e) {
				// Also covers a malformed URL or an I/O error mid-transfer; the old file stays
				// untouched because only the partial file was written.
				return false;
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) { }
				// After a successful rename the partial file no longer exists, so this only
				// removes leftovers from failed or cancelled downloads.
				partial.delete();

				if (connection != null)
					connection.disconnect();
			}
			return true;
		}
	}

}
