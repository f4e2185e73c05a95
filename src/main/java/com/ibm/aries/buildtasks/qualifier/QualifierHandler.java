/*
 * Decides OSGi version qualifiers for built plug-in and feature jars by comparing them against a
 * reference zip archive of earlier plug-in manifests and feature.xml files, and rewrites
 * feature.xml files with the resolved versions. getQualifierHandler returns one handler per
 * archive, and that handler indexes the archive once at construction into tables keyed by id plus
 * major.minor.micro. getCurrentVersion compares each built jar's manifest with the archived one
 * under the same key, gives it a new "v"+label qualifier when there is no archived match or the
 * manifests differ, and records the result in static tables shared by all handlers.
 * replaceFeatureQualifiers resolves feature references from those tables and from OSGiDependency's
 * target-platform lists, so it must run after getCurrentVersion has seen the listed jars. Manifest
 * differences become rows in a shared HTML table report.
 */
package com.ibm.aries.buildtasks.qualifier;

import com.ibm.aries.buildtasks.classpath.OSGiDependency;
import com.ibm.aries.buildtasks.utils.HtmlTableReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.aries.util.manifest.BundleManifest;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QualifierHandler {
	
	
	/**
	 * Attribute names read from and written to the root, plugin and includes elements of
	 * feature.xml documents.
	 */
	private final String VERSION = "version";
	private final String ID = "id";
	
	/**
	 * One handler per archive location string, filled by getQualifierHandler so that a given
	 * archive is opened and indexed once.
	 */
	private static Hashtable<String,QualifierHandler> handlers = new Hashtable<String,QualifierHandler>();
	
	/**
	 * Keyed by plug-in or feature id, each list gathers every version getCurrentVersion assigned,
	 * across all handlers; replaceFeatureQualifiers resolves plugin and includes references
	 * against them. Repeated calls for the same jar append duplicates.
	 */
	private static final Hashtable<String,List<Version>> pluginsVersions = new Hashtable<String, List<Version>>();
	private static final Hashtable<String,List<Version>> featuresVersions = new Hashtable<String, List<Version>>();
	
	/**
	 * Per-archive index from "id#major.minor.micro" to the archive entry it came from, e.g.
	 * "org.foo#1.0.2" to a plugins/.../MANIFEST.MF entry name; the qualifier is left out of the
	 * key so that a rebuilt jar with a fresh qualifier still finds its earlier counterpart.
	 */
	private final Hashtable<String,String> pluginsHash = new Hashtable<String, String>();
	private final Hashtable<String,String> featuresHash = new Hashtable<String, String>();
	
	/**
	 * Id of the shared HtmlTableReport that receives the manifest difference rows.
	 */
	public static final String VERSION_SCAN_ID = "wdt.version.scan";
	
	private static HtmlTableReport report = HtmlTableReport.getHtmlTableReport(VERSION_SCAN_ID);
	
	/**
	 * Kept open for the handler's lifetime because the lookup methods re-read entries from it;
	 * stays null when the archive file does not exist, which does no harm since both index tables
	 * are then empty and every lookup stops before touching it.
	 */
	private ZipFile metaInfZip;
	

	/**
	 * Indexes the archive: entries under "plugins" ending in MANIFEST.MF go to pluginsHash and
	 * entries under "features" ending in feature.xml go to featuresHash. A null location or one
	 * not ending in .zip throws IllegalArgumentException, a missing file leaves an empty handler,
	 * and an IOException partway through is printed and stops the scan, keeping what was indexed
	 * so far.
	 */
	@SuppressWarnings("resource")
    public QualifierHandler(String metaInfLocation){    
        if(metaInfLocation != null && metaInfLocation.endsWith(".zip")){
            //open the metaInf file if it exists
            InputStream is = null;
            try {
                File metaInfFile = new File(metaInfLocation);
                // Returning here leaves metaInfZip null and both tables empty.
                if(!metaInfFile.exists()){
                    return;
                }
                metaInfZip = new ZipFile(metaInfFile);
                Enumeration<? extends ZipEntry> entries = metaInfZip.entries();
                while(entries.hasMoreElements()){
                    ZipEntry entry = entries.nextElement();
                    if(entry.getName().startsWith("plugins")){
                        if(entry.getName().endsWith("MANIFEST.MF")){
                            is = metaInfZip.getInputStream(entry);
                            Manifest manifest = new Manifest(is);
                            addPlugin(manifest,entry.getName());
                            // Each stream is closed right after parsing, so the finally block only
                            // has to close the one that was open when an exception struck.
                            is.close();
                        }
                    }else if(entry.getName().startsWith("features")){
                        String featureEntryName = entry.getName();
                        if(featureEntryName.endsWith("feature.xml")){
                            is = metaInfZip.getInputStream(entry);
                            addFeature(is, featureEntryName);
                            is.close();
                        }                        
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally{                
                if(is != null){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }               
            }
        }else{
            throw new IllegalArgumentException(metaInfLocation + " is invalid, expected zip location");
        }
    }
	
	/**
	 * Creates a parser factory that does not resolve external entities or DTDs
	 */
	private static DocumentBuilderFactory newSecureFactory() throws ParserConfigurationException {
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    return factory;
	}
	
	/**
	 * Indexes one archived feature.xml under the root element's id and version; getAttribute
	 * yields an empty string for a missing attribute, which Version.parseVersion reads as 0.0.0,
	 * so a feature with neither is keyed "#0.0.0". A parse failure is printed and the entry
	 * skipped, but a malformed version string raises IllegalArgumentException, which is not among
	 * the caught types and leaves the constructor.
	 */
	private void addFeature(InputStream inputStream, String featureEntryName) {
	    try {
	        DocumentBuilderFactory dbf = newSecureFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(inputStream);
            Element doc = dom.getDocumentElement();
	        String featurId = doc.getAttribute(ID);
	        String version = doc.getAttribute(VERSION);
	        String key = getHashKey(featurId, version);
	        // The first entry seen for a key wins, and later duplicates are ignored. The tables
	        // belong to this handler, so they name entries of its own archive.
	        if(!featuresHash.containsKey(key)){
	            featuresHash.put(key, featureEntryName);
	        }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }




    /**
     * Indexes one archived manifest; as with features, only the first entry for a key is kept. A
     * manifest without Bundle-SymbolicName is keyed under "null#..." through string concatenation.
     */
    private void addPlugin(Manifest manifest, String entryName) {
        String key = getHashKey(manifest);
        if(!pluginsHash.containsKey(key)){
            pluginsHash.put(key, entryName);
        }
    }
    
    /**
     * Builds the lookup key, e.g. ("org.foo", "1.0.2.v1") gives "org.foo#1.0.2"; the qualifier is
     * dropped and short versions are padded, so ("org.foo", "1.2") gives "org.foo#1.2.0".
     */
    private String getHashKey(String id, String version){
        return id + "#" + formatVersion(version,true);
    }




    /**
     * Combines Bundle-SymbolicName without its directives and Bundle-Version; a missing
     * Bundle-Version counts as 0.0.0 because Version.parseVersion returns the empty version for
     * null.
     */
    private String getHashKey(Manifest manifest) {
        String symbolicName = getBundleName(manifest);
        String bundleVersion = getBundleVersion(manifest);
        return getHashKey(symbolicName, bundleVersion);
    }


    /**
     * Normalises to major.minor.micro through OSGi parsing; both calls here pass true, so the
     * qualifier is never included. A malformed string throws IllegalArgumentException.
     */
    private String formatVersion(String version, boolean ignoreQualifier) {
        Version osgiVersion = Version.parseVersion(version);
        String returnObj = osgiVersion.getMajor() +"." + osgiVersion.getMinor() +"." + osgiVersion.getMicro();
        if(!ignoreQualifier){
            returnObj+=osgiVersion.getQualifier();
        }
        return returnObj;
    }


    /**
     * Raw Bundle-Version main attribute, or null when absent; manifest attribute values are
     * strings, so the cast holds.
     */
    private String getBundleVersion(Manifest manifest) {
        return (String) manifest.getMainAttributes().get(new Attributes.Name(Constants.BUNDLE_VERSION));
    }



    /**
     * Bundle-SymbolicName without its directives, e.g. "org.foo;singleton:=true" becomes
     * "org.foo"; null when the header is absent, which isPlugin uses to tell plug-ins from
     * features. A ';' at index 0 leaves the value untouched.
     */
    private String getBundleName(Manifest manifest) {
        String bundleName = (String)manifest.getMainAttributes().get(new Attributes.Name(Constants.BUNDLE_SYMBOLICNAME));
        if(bundleName != null){
            int index = bundleName.indexOf(";");
            if(index > 0){
                bundleName = bundleName.substring(0, index);
            }
        }
        return bundleName;
	}



    /**
     * Returns the cached handler for this exact location string, or builds, caches and returns a
     * new one; two different strings naming the same file get separate handlers. The constructor's
     * IllegalArgumentException for a non-zip location passes through and nothing is cached.
     */
    public static QualifierHandler getQualifierHandler(String metaInfLocation){
		if(handlers.containsKey(metaInfLocation)){
			return handlers.get(metaInfLocation);
		}
		QualifierHandler newHandler = new QualifierHandler(metaInfLocation);
		handlers.put(metaInfLocation, newHandler);
		return newHandler;
	}
	
	/**
	 * Re-reads the archived feature.xml indexed under the key and returns its qualifier with a
	 * leading "v" ensured, e.g. version "1.0.2.B7" gives "vB7" while "1.0.2.vB7" gives "vB7" as
	 * is; a version with no qualifier gives just "v". Returns null when the key is unknown or
	 * reading fails.
	 */
	private String getFeatureBaseQualifier(String hashKey){
    	InputStream is = null;
        try {
            String entryName = featuresHash.get(hashKey);
            if(entryName != null){
                ZipEntry featureXMLEntry = metaInfZip.getEntry(entryName);
                DocumentBuilder builder = newSecureFactory().newDocumentBuilder();
                is = metaInfZip.getInputStream(featureXMLEntry);
                Document doc = builder.parse(is);
                Element root = doc.getDocumentElement();
                String featureVersion = root.getAttribute(VERSION);
                String qualifier = Version.parseVersion(featureVersion).getQualifier();
                if(!qualifier.startsWith("v")){
                    qualifier = "v" + qualifier;
                }
                return qualifier;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }finally{
            if(is != null){
                try{
                    is.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
        return null;
	}
	
	/**
	 * Same as getFeatureBaseQualifier but reads Bundle-Version from the archived MANIFEST.MF
	 * entry; a missing Bundle-Version parses as 0.0.0 and yields "v".
	 */
	private String getPluginBaseQualifier(String hashKey){
		InputStream is = null;
		try {		    
		    String entryName = pluginsHash.get(hashKey);
		    if(entryName != null){
		        ZipEntry manifestEntry = metaInfZip.getEntry(entryName);
	            is = metaInfZip.getInputStream(manifestEntry);
	            Manifest baseManifest = new Manifest(is);
	            String bundleVersion = getBundleVersion(baseManifest);
	            String qualifier = Version.parseVersion(bundleVersion).getQualifier();
	            if(!qualifier.startsWith("v")){
	                qualifier = "v" + qualifier;
	            }
	            return qualifier;
		    }
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 1) Read the MANIFEST.MF or feature.xml from the file system, based on its
	 * version try to find if some with the same version exists on meta-inf.
	 * 1.1) if exists, then return its qualifier
	 * 2) if not found, then return null
	 * @param file the MANIFEST.MF or feature.xml file
	 * @return the base qualifier, or null if none is found
	 */
	public String getBaseQualifier(File file) {
		InputStream is = null;
		try {
			// Any name ending in "MF" is treated as a manifest and everything else is parsed as
			// feature.xml. The local file's own qualifier, such as the literal "qualifier", is
			// dropped when building the key, so it still matches the archived release with the
			// same major.minor.micro.
			if(file.getName().endsWith("MF")){
				//Manifest
				is = new FileInputStream(file);
				Manifest manifest = new Manifest(is);
				String key = getHashKey(manifest);
				return getPluginBaseQualifier(key);				
			}else{
				//feature
				DocumentBuilder builder = newSecureFactory().newDocumentBuilder();
				Document doc = builder.parse(file);
				Element root = doc.getDocumentElement();
				String featureID = root.getAttribute(ID);
				String featureVersion = root.getAttribute(VERSION);
				String key = getHashKey(featureID, featureVersion);
				return getFeatureBaseQualifier(key);
			}			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only after a caught read or parse failure, since both branches return.
		return null;
	}


	/**
	 * Decides whether a built jar needs a fresh qualifier: true when the archive has no entry
	 * under the key, or when isSignatureLowerThanBase reports a difference at the same
	 * major.minor.micro or a higher new version; false when it finds the manifests matching.
	 * Created-By and Ant-Version are left out of the comparison.
	 */
	private boolean isNewQualifierRequired(File jar, String key, Manifest newManifest, Hashtable<String,String> hash){
	    System.out.println(">>> isNewQualifierRequired");
        InputStream is = null;
        try {
            String entryName = hash.get(key);
            if(entryName != null){
                // Feature entries point at feature.xml, and their manifest sits beside it:
                // dropping the 11 characters of "feature.xml" and appending META-INF/MANIFEST.MF
                // turns "features/f_1.0.0/feature.xml" into
                // "features/f_1.0.0/META-INF/MANIFEST.MF".
                if(entryName.endsWith("xml")){
                    entryName = entryName.substring(0, entryName.length() - 11);
                    entryName += "META-INF/MANIFEST.MF";
                }
                ZipEntry manifestEntry = metaInfZip.getEntry(entryName);
                is = metaInfZip.getInputStream(manifestEntry);
                Manifest baseManifest = new Manifest(is);
                return !isSignatureLowerThanBase(key, baseManifest, newManifest, "Created-By,Ant-Version");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Also reached after an IOException, so a failed read asks for a new qualifier.
        return true;
    }

    /**
     * A jar counts as a plug-in exactly when its manifest carries Bundle-SymbolicName; otherwise
     * getCurrentVersion looks for feature.xml.
     */
    private boolean isPlugin(Manifest newManifest) {
        return getBundleName(newManifest) != null;
    }
	

    /**
     * Returns true when the new manifest needs no fresh qualifier: every non-ignored main header,
     * the section count and every per-file section match the base, or the new major.minor.micro is
     * below the base's. It returns false at once when the new version is higher, or at the first
     * difference when both share major.minor.micro. Differences found before returning are logged,
     * so with a lower new version every difference is logged and true still comes back.
     */
    public static boolean isSignatureLowerThanBase(String hashKey, Manifest baseManifest, Manifest newManifest, String ignoreHeaders){
        System.out.println(">>> isSignatureLowerThanBase");

		List<Attributes.Name> ignoreList = new ArrayList<Attributes.Name>();

		// Work on copies. The base key set below is a live view, and removing keys from it would
		// otherwise change the caller's base manifest.
		Manifest baseManifestCopy = new Manifest(baseManifest);
		Manifest newManifestCopy = new Manifest(newManifest);

		//We want to ignore some headers
		if (ignoreHeaders != null && !ignoreHeaders.isEmpty())
		{
			// Split on bare commas without trimming, so names must not carry spaces;
			// Attributes.Name rejects invalid header characters with IllegalArgumentException, and
			// its equality, used by contains below, ignores case.
			String[] ignoreArray = ignoreHeaders.split(",");
			for (String ignore : ignoreArray)
			{
				ignoreList.add(new Attributes.Name(ignore));
			}
		}

		Attributes newAttributes = newManifestCopy.getMainAttributes();
		Attributes baseAttributes = baseManifestCopy.getMainAttributes();

		//Check bundle version
		Attributes.Name bundleVersionAttr = new Attributes.Name(Constants.BUNDLE_VERSION);
		// A missing Bundle-Version on either side parses as 0.0.0.
		Version versionNew = Version.parseVersion((String)newAttributes.get(bundleVersionAttr));
		Version versionBase = Version.parseVersion((String)baseAttributes.get(bundleVersionAttr));

		//A new version greater than the base one is never lower
        if(greaterThanBase(versionBase, versionNew)){
            return false;
        }
        
        // Qualifiers play no part: base 1.0.2.vA and new 1.0.2.vB count as equal, so any
        // difference found below returns false.
        boolean equalThanBase = versionNew.getMajor() == versionBase.getMajor() &&
                                         versionNew.getMinor() == versionBase.getMinor() &&
                                         versionNew.getMicro() == versionBase.getMicro();
        
        System.out.println("---equalThanBase: " + equalThanBase );
        if(equalThanBase){
            System.out.println("--- All eq");
        }else{
            System.out.println("--- One dif");
        }
		
		//Check if headers have changed
		Set<Object> baseAttributeKeys = baseAttributes.keySet();
		
		// The base key set is a live view of the copy: each new header is removed from it at the
		// end of this loop, so the keys left afterwards are headers only the base has.
		for (Object key : newAttributes.keySet())
		{
			if (!ignoreList.contains(key))
			{
				// New header values are never null here, while a header absent from the base gives
				// null and counts as a difference.
				if (!newAttributes.get(key).equals(baseAttributes.get(key)))
				{
					String message;
				    if(baseAttributes.get(key) == null){
				        message = "The Manifest has a new header: " + key;
				        versionScanLog(hashKey, message , versionBase.toString());
				    }else{				        
		                 message = "The Manifest header " + key + " has changed from " + baseAttributes.get(key) + " to " + newAttributes.get(key);
		                 versionScanLog(hashKey, message , versionBase.toString());
				    }
				    if(equalThanBase){
				        return false;
				    }					
				}
			}
			// Removed even for ignored headers, and the next loop skips ignored ones too, so they
			// never count as removed.
			baseAttributeKeys.remove(key);
		}

		//If a header is removed
		for (Object key : baseAttributeKeys)
		{
			if (!ignoreList.contains(key))
			{
				versionScanLog(hashKey, "The following header was removed from the Manifest: " + key , versionBase.toString());
				if(equalThanBase){
                    return false;
                }
			}
		}
		
		// Per-file sections from getEntries: when the counts differ, only names missing from the
		// smaller side are logged, deletions if the base has more sections and additions
		// otherwise.
		if (baseManifestCopy.getEntries().size() != newManifestCopy.getEntries().size())
		{
			if (baseManifestCopy.getEntries().size() > newManifestCopy.getEntries().size())
			{
				for (String key : baseManifestCopy.getEntries().keySet())
				{
					if (!newManifestCopy.getEntries().containsKey(key))
					{
						versionScanLog(hashKey, "The following file was deleted: " + key , versionBase.toString());
					}
				}
			}
			else 
			{
				for (String key : newManifestCopy.getEntries().keySet())
				{
					if (!baseManifestCopy.getEntries().containsKey(key))
					{
						versionScanLog(hashKey, "New file added: " + key , versionBase.toString());
					}
				}
			}
			if(equalThanBase){
                return false;
            }
		}
		
		// Compares each base section with the new one of the same name; a missing new section
		// gives null and is logged as modified or deleted, which also catches a renamed section
		// when the counts are equal.
		for (String key : baseManifestCopy.getEntries().keySet())
		{
			if (!baseManifestCopy.getEntries().get(key).equals(newManifestCopy.getEntries().get(key)))
			{
				versionScanLog(hashKey, "The following file was modified or deleted: " + key , versionBase.toString());
				if(equalThanBase){
                    return false;
                }

			}
		}

		// No difference found, or differences found with a new version below the base.
		return true;
	}

    /**
     * True only if the new major.minor.micro is strictly above the base, compared field by field
     * from major down, e.g. base 1.2.9 and new 1.3.0 is true at the minor step; equal triples and
     * qualifier-only differences give false.
     */
    private static boolean greaterThanBase(Version baseVersion, Version newVersion) {
        System.out.println(">>> B: " +baseVersion.getMajor() + "." + baseVersion.getMinor() + "." + baseVersion.getMicro() + " ; N:" +
                newVersion.getMajor() + "." + newVersion.getMinor() + "." + newVersion.getMicro());
		if(baseVersion.getMajor() < newVersion.getMajor()){
		    return true;
		}else if(baseVersion.getMajor() > newVersion.getMajor()){
		    return false;
		}else if(baseVersion.getMinor() < newVersion.getMinor()){
		    return true;
		}else if(baseVersion.getMinor() > newVersion.getMinor()){
            return false;
        }else if(baseVersion.getMicro() < newVersion.getMicro()){
            return true;
        }else if(baseVersion.getMicro() > newVersion.getMicro()){
            return false;
        }        
        return false;
    }

    /**
     * Splits the key back into its two parts for the row, e.g. "org.foo#1.0.2" gives "org.foo" and
     * "1.0.2", followed by the message and the full base version.
     */
    private static void versionScanLog(String hashKey, String message, String version)
	{
    	String[] nameVersion = hashKey.split("#");
		report.addRow( nameVersion[0], nameVersion[1], message, version);
	}
	
	/**
	 * Get all plug-ins with their qualifiers and versions (getCurrentVersion())
	 * and write them into a new feature.xml
	 * @param featureXMLFile
	 * @param destFolder
	 */
	public String replaceFeatureQualifiers(File featureXMLFile,
			File destFolder, String buildLabel, String fixedFeatureVersion){
	    // Parses the source feature.xml, rewrites versions in the DOM, then serialises it to
	    // destFolder/feature.xml without an XML declaration; returns the feature's new version
	    // string.
	    try {
            DocumentBuilder builder = newSecureFactory().newDocumentBuilder();
            Document doc = builder.parse(featureXMLFile);
            Element root = doc.getDocumentElement();
            //find all versions
            //plug-ins
            NodeList elements = root.getElementsByTagName("plugin");
            for(int i = 0; i < elements.getLength(); i++){
                Element entry = (Element) elements.item(i);
                Version version = getPluginVersion(entry);
                entry.setAttribute(VERSION, version.toString());
            }
            //features
            elements = root.getElementsByTagName("includes");
            for(int i = 0; i < elements.getLength(); i++){
                Element entry = (Element) elements.item(i);
                Version version = getFeatureVersion(entry);
                entry.setAttribute(VERSION, version.toString());
            }
            
            // A valid fixedFeatureVersion wins outright; otherwise the feature keeps its
            // major.minor.micro and takes the archived qualifier for the same key, or "v" plus
            // buildLabel when the archive has none, e.g. "1.0.2.qualifier" with nothing archived
            // and label "B7" gives 1.0.2.vB7.
            Version version = getFixedVersion(fixedFeatureVersion);
            if(version == null){
                //get feature version
                String featureID = root.getAttribute(ID);
                String featureVersion = formatVersion(root.getAttribute(VERSION), true);
                String key = getHashKey(featureID, featureVersion);
                String baseQualifier = getFeatureBaseQualifier(key);
                
                if(baseQualifier == null){
                    baseQualifier = "v" + buildLabel;
                }
                version = Version.parseVersion(featureVersion);
                // The Version constructor accepts only letters, digits, '_' and '-' in a
                // qualifier, so a buildLabel with other characters throws
                // IllegalArgumentException, which the catches below do not cover.
                version = new Version(version.getMajor(), version.getMinor(), version.getMicro(), baseQualifier);
            }
            //set the feature version
            root.setAttribute(VERSION, version.toString());
            // Creates destFolder and any missing parents; an existing feature.xml there is
            // overwritten.
            destFolder.mkdirs();
            File destFile = new File(destFolder, "feature.xml");
            //save new feature.xml
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(destFile);
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(source, result);
            return version.toString();            
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        // Reached only after a caught parse, I/O or transform failure.
        return null;
	}

	/**
	 * Null, empty or unparsable input gives null, which makes replaceFeatureQualifiers derive the
	 * version itself; e.g. "2.0" gives 2.0.0 and "x.y" gives null.
	 */
	private Version getFixedVersion(String fixedFeatureVersion) {
	    Version returnObj = null;
	    try{
	        if(fixedFeatureVersion != null && fixedFeatureVersion.length() > 0){
	            returnObj = Version.parseVersion(fixedFeatureVersion);
	        }
	    }catch (IllegalArgumentException e){
	    }
        return returnObj;
    }

    /**
     * Resolves an includes reference: "0.0.0" asks for the newest known version, anything else for
     * the first known version sharing its major.minor.micro. A missing version attribute reads as
     * "", which is not "0.0.0" and goes to getExactVersion, where it parses to 0.0.0 and is
     * matched exactly.
     */
    private Version getFeatureVersion(Element entry) {
		String requiredID = entry.getAttribute(ID);
	    String requiredVersion = entry.getAttribute(VERSION);
	    List<Version> workspaceVersions = featuresVersions.get(requiredID);
	    List<Version> targetPlaformVersions = getFeatureTargetPlatformVersions(requiredID);
	    Version version;
	    
        if("0.0.0".equals(requiredVersion)){
	        version = getNewest(workspaceVersions, targetPlaformVersions);
	    }else{
	        version = getExactVersion(workspaceVersions, targetPlaformVersions, requiredVersion);
	    }
	    return version;
	}

    /**
     * Same resolution for a plugin reference, using pluginsVersions and the bundles listed by
     * OSGiDependency.
     */
    private Version getPluginVersion(Element entry) {
		String requiredID = entry.getAttribute(ID);
	    String requiredVersion = entry.getAttribute(VERSION);
	    List<Version> workspaceVersions = pluginsVersions.get(requiredID);
	    List<Version> targetPlaformVersions = getPluginTargetPlatformVersions(requiredID);
	    Version version;
	    
	    if("0.0.0".equals(requiredVersion)){
	        version = getNewest(workspaceVersions, targetPlaformVersions);
	    }else{
	        version = getExactVersion(workspaceVersions, targetPlaformVersions, requiredVersion);
	    }
	    return version;
	}

    /**
     * Versions of features with this id from OSGiDependency's feature lists, skipping entries
     * flagged as workspace features; returns an empty list when the id is unknown.
     */
    private List<Version> getFeatureTargetPlatformVersions(String requiredID) {
        List<Version> returnObj = new ArrayList<Version>();
        List<OSGiDependency.FeatureInfo> featureList = OSGiDependency.getFeatures().get(requiredID);
        if(featureList != null){
            for(OSGiDependency.FeatureInfo featureInfo : featureList){
                if(!featureInfo.isWorkspaceFeature()){
                    if(featureInfo.getFeatureID().equals(requiredID)){
                        returnObj.add(featureInfo.getFeatureVersion());
                    }
                }
            }
        }
        return returnObj;
    }

    /**
     * Same for bundles: non-workspace entries whose manifest symbolic name equals the id
     * contribute their manifest version.
     */
    private List<Version> getPluginTargetPlatformVersions(String requiredID) {
        List<Version> returnObj = new ArrayList<Version>();
        List<OSGiDependency.BundleInfo> bundlesList = OSGiDependency.getBundles().get(requiredID);
        if(bundlesList != null){
            for(OSGiDependency.BundleInfo bundleInfo : bundlesList){
                if(!bundleInfo.isWorkspaceBundle()){
                    if(bundleInfo.getBundleManifest().getSymbolicName().equals(requiredID)){
                        returnObj.add(bundleInfo.getBundleManifest().getVersion());
                    }
                }
            }
        }
        return returnObj;
    }

    /**
     * Workspace versions are searched before target-platform ones and the first major.minor.micro
     * match wins with its qualifier, e.g. required "1.0.2" with workspace [1.0.2.vB7] returns
     * 1.0.2.vB7. With no match, the parsed requirement itself is returned, qualifier included.
     */
    private Version getExactVersion(List<Version> workspaceVersions,
            List<Version> targetPlaformVersions, String requiredVersionString) {
        Version requiredVersion = Version.parseVersion(requiredVersionString);
        if(workspaceVersions != null){
            for(Version version : workspaceVersions){
                if(version.getMajor() == requiredVersion.getMajor() &&
                        version.getMinor() == requiredVersion.getMinor() &&
                        version.getMicro() == requiredVersion.getMicro()){
                    return version;
                }
            }
        }
        if(targetPlaformVersions != null){
            for(Version version : targetPlaformVersions){
                if(version.getMajor() == requiredVersion.getMajor() &&
                        version.getMinor() == requiredVersion.getMinor() &&
                        version.getMicro() == requiredVersion.getMicro()){
                    return version;
                }
            }
        }
        return requiredVersion;
    }

    /**
     * Uses full OSGi ordering, qualifier included, with a strict comparison so that ties keep the
     * earlier one, workspace before target platform; e.g. 1.0.2.vA and 1.0.2.vB give 1.0.2.vB.
     * With both lists empty or null the result is 0.0.0.
     */
    private Version getNewest(List<Version> workspaceVersions, List<Version> targetPlatformversions) {
        Version returnObj = new Version("0.0.0");
        if(workspaceVersions != null){
            for(Version version : workspaceVersions){
                if(version.compareTo(returnObj) > 0){
                    returnObj = version;
                }
            }
        }
        if(targetPlatformversions != null){
            for(Version version : targetPlatformversions){
                if(version.compareTo(returnObj) > 0){
                    returnObj = version;
                }
            }
        }
        return returnObj;
    }

    /**
	 * 1) If the version corresponds to a plug-in, we must get it from the
	 * MANIFEST.MF
	 * 1.1) If a previous version of the plug-in exist on meta-inf we may end up having to re-write it's version qualifier too, this depends on having
	 * the same MANIFEST.MF signature or not
	 * 2) If the version corresponds to a feature, we must get it from the
	 * feature.xml
	 * 2.1) a new version of the feature will be created only if the version is
	 * not on meta-inf
	 */
	public Version getCurrentVersion(String buildLabel, File file) {
	    System.out.println(">>> getCurrentVersion");
		JarFile jarFile = null;
		InputStream is = null;
		try {			
			// The jar is read for its manifest and, for features, feature.xml; the stream and the
			// jar are both closed in finally.
			jarFile = new JarFile(file);
			BundleManifest newManifest =  new BundleManifest(jarFile.getManifest());
			Version currentVersion = null;
			
			//if it is a plug-in
			if(isPlugin(newManifest.getRawManifest())){
				currentVersion = newManifest.getVersion();
				//check if a qualifier is required
				String key = getHashKey(newManifest.getRawManifest());
				if(isNewQualifierRequired(file, key, newManifest.getRawManifest(),pluginsHash)){
				    // Only the local parameter changes, so the caller's label stays as passed.
				    buildLabel = "v" + buildLabel;
				    currentVersion = new Version(currentVersion.getMajor(), currentVersion.getMinor(), currentVersion.getMicro(), buildLabel);
				}
				recordVersion(newManifest.getSymbolicName(), currentVersion, pluginsVersions);
			}else{//if it is a feature			    
				// Feature path: a jar without feature.xml returns null and records nothing.
				ZipEntry zipEntry = jarFile.getEntry("feature.xml");
				if(zipEntry != null){
				    is = jarFile.getInputStream(zipEntry);
	                DocumentBuilder builder = newSecureFactory().newDocumentBuilder();
	                Document doc = builder.parse(is);
	                Element root = doc.getDocumentElement();
	                String id = root.getAttribute(ID);
	                currentVersion = Version.parseVersion(root.getAttribute(VERSION));
	                // The key comes from the feature.xml version, while the comparison uses the
	                // jar's manifest against the archived feature's META-INF/MANIFEST.MF.
	                String key = getHashKey(id, currentVersion.toString());
	                if(isNewQualifierRequired(file, key, newManifest.getRawManifest(), featuresHash)){
	                    buildLabel = "v" + buildLabel;
	                    currentVersion = new Version(currentVersion.getMajor(), currentVersion.getMinor(), currentVersion.getMicro(), buildLabel);
	                }	                
	                recordVersion(id, currentVersion, featuresVersions);
				}
			}
			return currentVersion;
		} catch (IOException e) {
			e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(jarFile != null){
				try {
					jarFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after a caught I/O or parse failure.
		return null;
	}

	/**
	 * Appends to the list for the id and creates that list on first use; duplicate versions are
	 * kept.
	 */
	private void recordVersion(String id, Version version, Hashtable<String,List<Version>> versionHash) {
	    List<Version> versions;
	    if(versionHash.containsKey(id)){
	        versions = versionHash.get(id);
        }else{
            versions = new ArrayList<Version>();
            versionHash.put(id, versions);
        }
        versions.add(version);
    }


	/**
	 * Sample driver: points OSGiDependency at a target-platform folder and gets the handler for a
	 * reference archive. For each plug-in and feature jar it prints the base qualifier from the
	 * project source and the current version, and finally it rewrites a feature.xml. The order
	 * matters, since getCurrentVersion fills the version tables that replaceFeatureQualifiers
	 * reads.
	 */
	public static void main(String[] args){
	    File pluginsDir = new File("C:/WorkspaceForWDTBuildCreation/target_platform_kepler/prereqs");
	    OSGiDependency.setPluginDirs(pluginsDir);
	    QualifierHandler handler = getQualifierHandler("C:/WorkspaceForWDTBuildCreation/Meta-inf.zip");
	    File workspaceFile = new File("C:/WorkspaceForWDTBuildCreation");
	    File featureProject = new File(workspaceFile, "com.ibm.ws.st.tools");
	    File featureXMLFile = new File(featureProject, "feature.xml");
	    File featureDestFolder = new File(featureProject, "build");	    
	    File[] pluginJarFile = new File[]{
	            new File("C:/WorkspaceForWDTBuildCreation/com.ibm.ws.st.core/build/lib/com.ibm.ws.st.core_1.0.300.v20140719_1556.jar"),
	            new File("C:/WorkspaceForWDTBuildCreation/com.ibm.ws.st.jee.core/build/lib/com.ibm.ws.st.jee.core_1.0.200.v20140719_1556.jar"),
	            new File("C:/WorkspaceForWDTBuildCreation/com.ibm.ws.st.jee.ui/build/lib/com.ibm.ws.st.jee.ui_1.0.100.v20140719_1556.jar"),
	            new File("C:/WorkspaceForWDTBuildCreation/com.ibm.ws.st.osgi.core/build/lib/com.ibm.ws.st.osgi.core_1.0.200.v20140719_1556.jar"),
	            new File("C:/WorkspaceForWDTBuildCreation/com.ibm.ws.st.osgi.ui/build/lib/com.ibm.ws.st.osgi.ui_1.0.100.v20140719_1556.jar"),
	            new File("C:/WorkspaceForWDTBuildCreation/com.ibm.ws.st.ui/build/lib/com.ibm.ws.st.ui_1.0.101.v20140719_1556.jar"),
	            new File("C:/WorkspaceForWDTBuildCreation/com.ibm.ws.st.was.core/build/lib/com.ibm.ws.st.was.core_1.0.200.v20140719_1556.jar")
	    };
	    
	    for(File plugin : pluginJarFile){
    	    System.out.println("Plugin " + plugin.getName());
    	    // Each jar sits in project/build/lib, so three getParentFile calls reach the project
    	    // folder that holds META-INF/MANIFEST.MF.
    	    File manifestFile = new File(new File( plugin.getParentFile().getParentFile().getParentFile(), "META-INF"), "MANIFEST.MF");
    	    System.out.println("baseQualifier: " + handler.getBaseQualifier(manifestFile));
    	    System.out.println("currentVersion: " + handler.getCurrentVersion("20140115_2004", plugin));
	    }
	    
	    
	    File[] featureJarFile = new File[]{
	            new File("C:/WorkspaceForWDTBuildCreation/com.ibm.xwt.dde.feature/build/lib/com.ibm.xwt.dde.feature_1.0.202.v20140719_1556.jar"),
	            new File("C:/WorkspaceForWDTBuildCreation/com.ibm.xwt.dde.tests.feature/build/lib/com.ibm.xwt.dde.tests.feature_1.0.100.v20140719_1556.jar")
	    };
	    for(File feature : featureJarFile){
            System.out.println("Feature " + feature.getName());
            // Likewise, the feature project root reached this way holds feature.xml.
            File featureFile = new File(feature.getParentFile().getParentFile().getParentFile(), "feature.xml");
            System.out.println("baseVersion: " + handler.getBaseQualifier(featureFile));
            System.out.println("currentVersion: " + handler.getCurrentVersion("20140115_2004", feature));
        }
	    
    	handler.replaceFeatureQualifiers(featureXMLFile, featureDestFolder, "20140115_2004", null);
	}

}
