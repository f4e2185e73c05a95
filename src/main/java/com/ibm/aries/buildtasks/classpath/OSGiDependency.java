/*
 * Scans plug-in folders into two static multimaps, bundles by symbolic name and features by id,
 * which callers read through getBundles and getFeatures. setPluginDirs clears both maps, then
 * walks each folder: a jar or subfolder whose manifest names a symbolic name becomes a BundleInfo,
 * and any other jar or subfolder goes to addFeature, which reads its feature.xml into a
 * FeatureInfo. Both paths store through add, so several versions under one key sit side by side in
 * one list.
 */
package com.ibm.aries.buildtasks.classpath;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.aries.util.manifest.BundleManifest;
import org.osgi.framework.Version;
import org.w3c.dom.Element;

/**
 * The target platform: the bundles and features found directly inside the plug-in folders last
 * given to setPluginDirs. Everything read here is target platform, never workspace.
 */
public class OSGiDependency {

	/**
	 * Symbolic name to every bundle found with it, in the order the folders and their listings
	 * were walked; being static, it is shared by every caller.
	 */
	private static final Map<String, List<BundleInfo>> bundles = new HashMap<String, List<BundleInfo>>();
	/**
	 * Feature id attribute to every FeatureInfo read under it.
	 */
	private static final Map<String, List<FeatureInfo>> features = new HashMap<String, List<FeatureInfo>>();

	public static class BundleInfo {
		private final BundleManifest bundleManifest;

		BundleInfo(BundleManifest bundleManifest) {
			this.bundleManifest = bundleManifest;
		}

		public BundleManifest getBundleManifest() {
			return bundleManifest;
		}

		public boolean isWorkspaceBundle() {
			return false;
		}
	}

	public static class FeatureInfo {
		private final String featureID;
		private final Version featureVersion;

		FeatureInfo(String featureID, Version featureVersion) {
			this.featureID = featureID;
			this.featureVersion = featureVersion;
		}

		public String getFeatureID() {
			return featureID;
		}

		public Version getFeatureVersion() {
			return featureVersion;
		}

		public boolean isWorkspaceFeature() {
			return false;
		}
	}

	/**
	 * Replaces what was read before with the jars and folders directly inside each folder: one
	 * whose manifest has a Bundle-SymbolicName is a bundle, one with feature.xml at its root is a
	 * feature. A folder that doesn't exist adds nothing.
	 */
	public static void setPluginDirs(File... pluginDirs) {
		bundles.clear();
		features.clear();
		for (File pluginDir : pluginDirs) {
			// listFiles also gives null when the path is a plain file, so a file passed here is
			// skipped like a missing folder.
			File[] entries = pluginDir.listFiles();
			if (entries == null)
				continue;
			for (File entry : entries) {
				// Only folders and names ending in .jar go on, so a readme.txt beside them is
				// skipped.
				if (!entry.isDirectory() && !entry.getName().endsWith(".jar"))
					continue;
				BundleManifest manifest = BundleManifest.fromBundle(entry);
				// A null manifest, or one without Bundle-SymbolicName, falls to the feature check,
				// so a feature jar whose manifest has only Manifest-Version still counts as a
				// feature.
				if (manifest != null && manifest.getSymbolicName() != null) {
					add(bundles, manifest.getSymbolicName(), new BundleInfo(manifest));
				} else {
					addFeature(entry);
				}
			}
		}
	}

	/**
	 * Any failure while opening or parsing is printed and the entry adds nothing; this includes a
	 * version attribute that Version.parseVersion rejects, because add runs only after both values
	 * are read.
	 */
	private static void addFeature(File entry) {
		ZipFile jar = null;
		InputStream is = null;
		try {
			if (entry.isDirectory()) {
				File featureXML = new File(entry, "feature.xml");
				if (!featureXML.isFile())
					return;
				is = new FileInputStream(featureXML);
			} else {
				jar = new ZipFile(entry);
				ZipEntry featureXML = jar.getEntry("feature.xml");
				if (featureXML == null)
					return;
				is = jar.getInputStream(featureXML);
			}
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
			String id = root.getAttribute("id");
			add(features, id, new FeatureInfo(id, Version.parseVersion(root.getAttribute("version"))));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (jar != null)
					jar.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps duplicates: jars for p.tp at 1.0.0.a and 2.1.0.b give key p.tp a list of two, the
	 * second appended to the list the first created.
	 */
	private static <T> void add(Map<String, List<T>> map, String key, T info) {
		List<T> list = map.get(key);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(key, list);
		}
		list.add(info);
	}

	/**
	 * Returns the live map rather than a copy, so a later setPluginDirs empties and refills what
	 * callers already hold.
	 */
	public static Map<String, List<BundleInfo>> getBundles() {
		return bundles;
	}

	public static Map<String, List<FeatureInfo>> getFeatures() {
		return features;
	}
}
