package com.lorlelin.raxa.obfuscation.facade.impl;

import com.lorlelin.raxa.common.model.event.Event;
import com.lorlelin.raxa.common.model.event.dao.EventDao;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.obfuscation.facade.EngineInitializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.annotation.Resource;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.springframework.stereotype.Service;

/**
 * The Class KETLEngineInitializer. It checks to see if the KETL Engine is available and installed and deploys it if it
 * is not.
 */
@Service("KETLObfuscationEngine")
public class KETLEngineInitializer implements EngineInitializer {

    /** The logger. */
    private static final Logger logger = LoggingService.getLogger(KETLEngineInitializer.class);

    /** The event dao. */
    @Resource(name = "eventDao")
    private EventDao eventDao;

    /** The KETL dir. */
    private String KETLDir = "";

    /** The KETL cmd. */
    private String KETLCmd = "";

    /**
     * Instantiates a new kETL engine initializer.
     */
    public KETLEngineInitializer() {
        // KETLDir is resolved at construction, so a missing setting makes construction fail with a
        // RuntimeException.
        setKETLDir();
    }

    /**
     * Copy file.
     * 
     * @param inFile the in file
     * @param outFile the out file
     * 
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private void copyFile(final File inFile, final File outFile) throws IOException {
        final InputStream in = new FileInputStream(inFile);
        final OutputStream out = new FileOutputStream(outFile);
        copyFile(in, out);
    }

    /**
     * Copy file.
     * 
     * @param in the in
     * @param out the out
     * 
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private void copyFile(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buf = new byte[1024];
        int len;
        // With a non-empty buffer, read blocks rather than returning 0, so the loop ends only at
        // end of stream.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        // Both streams are closed here, so callers hand ownership of them to this method.
        in.close();
        out.close();
    }

    /**
     * Creates the temporary file.
     * 
     * @param srcFile the src file
     * @param tgtName the target file name
     * @param tgtExt the target file extension
     * 
     * @return the file
     * 
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws FileNotFoundException the file not found exception
     */
    private File createTempFile(String srcFile, String tgtName, String tgtExt) throws IOException,
            FileNotFoundException {
        // getResourceAsStream returns null for an absent resource, so srcFile must name an
        // existing classpath resource.
        final InputStream inStream = this.getClass().getResourceAsStream(srcFile);
        // tgtName needs at least three characters. The temp file is not deleted here.
        final File tempFile = File.createTempFile(tgtName, tgtExt);
        final FileOutputStream fout = new FileOutputStream(tempFile);
        final int bufferSize = 1000;
        final byte[] buffer = new byte[bufferSize];

        int readCount = 0;
        while ((readCount = inStream.read(buffer)) != -1) {
            fout.write(buffer, 0, readCount);
        }
        fout.flush();
        fout.close();
        inStream.close();
        return tempFile;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorlelin.raxa.obfuscation.facade.EngineInitializer#doInitialize()
     */
    @Override
    public boolean doInitialize() {
        // An existing install skips deployment. isAvailable has then already set KETLCmd and
        // recorded the detection event.
        if (isAvailable()) {
            return true;
        }
        try {
            logger.info("deploying KETL to " + KETLDir);
            final String rsrcDir = "/com/lorlelin/raxa/resource/ketl/";
            final String srcFile = rsrcDir + "KETLvLatest_Prod.tar.gz";
            final GZIPInputStream tarData = new GZIPInputStream(this.getClass().getResourceAsStream(srcFile));
            logger.fine("Extracting KETL source to: " + KETLDir);
            // The archive is unpacked before the custom files are copied, so those copies replace
            // any same-named files the archive holds.
            readTar(tarData, KETLDir);
            tarData.close();

            logger.fine("Coping KETL resource files from: " + rsrcDir + " ... to: " + KETLDir);
            // custom Raxa jars
            putFile("KETLRaxa.jar", rsrcDir, KETLDir + File.separator + "lib");
            putFile("RaxaEJB.jar", rsrcDir, KETLDir + File.separator + "lib");
            putFile("RaxaCore.jar", rsrcDir, KETLDir + File.separator + "lib");
            putFile("ojdbc14.jar", rsrcDir, KETLDir + File.separator + "lib");

            // custom Raxa xml
            putFile("raxa.xml", rsrcDir, KETLDir + File.separator + "xml" + File.separator + "plugins");

            // copy command depending on os: ketl_raxa.bat or ketl_raxa
            // Non-Windows name has no .bat
            String file;
            // Only the literal is rewritten to use the platform separator, and KETLDir is used as
            // given. For KETLDir "/opt/ketl" this gives "/opt/ketl/bin/ketl_raxa.bat", and only
            // its parent "/opt/ketl/bin" is used below.
            String srcFile2 = KETLDir + "|bin|ketl_raxa.bat".replace("|", File.separator);
            File cmdFile = new File(srcFile2);
            String osName = System.getProperty("os.name");
            if (osName.startsWith("Win"))
                file = "ketl_raxa.bat";
            else
                file = "ketl_raxa";

            putFile(file, rsrcDir, cmdFile.getParent());
            // Set only after the script is copied, so getEngineStartCmd stays empty until
            // deployment reaches this point.
            KETLCmd = cmdFile.getParent() + File.separator + file;
            // create event "KETL deployed"
            eventDao.saveCommit(new Event("KETL deployed", null, new Date(), Event.EventType.Information));
            return true;

        } catch (Exception e) {
            // Any failure in extraction, in copying a file or in saving the success event ends
            // here. The error event is recorded and false returned.
            LoggingService.logStackTrace(logger, e);
            // create event "KETL deployment error"
            eventDao.saveCommit(new Event("KETL deployment error", null, new Date(), Event.EventType.Error));
            return false;
        }
    }

    /**
     * Gets the directory.
     * 
     * @param dirPath the directory path
     * 
     * @return the directory
     * 
     * @throws Exception the exception
     */
    private File getDirectory(final String dirPath) throws Exception {

        // The whole path is created if absent. A failed mkdirs becomes an Exception, so callers
        // stop before writing.
        final File dir = new File(dirPath);
        if (!dir.exists()) {
            boolean success = dir.mkdirs();
            if (!success) {
                // Directory could not be created
                throw new Exception("Directory could not be created: " + dirPath);
            }
            logger.finer("Directory: " + dirPath + " created");
        }
        return dir;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorlelin.raxa.obfuscation.facade.EngineInitializer#getEngineDir()
     */
    @Override
    public String getEngineDir() {
        return KETLDir;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorlelin.raxa.obfuscation.facade.EngineInitializer#getEngineStartCmd()
     */
    @Override
    public String getEngineStartCmd() {
        return KETLCmd;
    }

    /**
     * Gets the input stream.
     * 
     * @param tarFileName the tar file name
     * 
     * @return the input stream
     * 
     * @throws Exception the exception
     */
    public InputStream getInputStream(final String tarFileName) throws Exception {
        // Check file type with file extension for tar.gz/.tgz
        final InputStream tarFile;
        // Compares only the two characters after the last dot. In "data.tar.gz" the last dot is at
        // index 8, so indexes 9 and 10, "gz", are compared. Anything else is read uncompressed.
        if (tarFileName.substring(tarFileName.lastIndexOf(".") + 1, tarFileName.lastIndexOf(".") + 3)
                .equalsIgnoreCase("gz")) {
            logger.finer("Creating an GZIPInputStream for the file");
            tarFile = new GZIPInputStream(new FileInputStream(new File(tarFileName)));
        } else {
            logger.finer("Creating an InputStream for the file");
            tarFile = new FileInputStream(new File(tarFileName));
        }
        return tarFile;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorlelin.raxa.obfuscation.facade.EngineInitializer#isAvailable()
     */
    @Override
    public boolean isAvailable() {
        // these would be byproducts of a proper install
        if (KETLDir == null || KETLDir.length() == 0)
            return false;

        // if OS = Windows bat else non-bat
        String tmp;
        // The script name depends on the OS and matches the name doInitialize copies.
        String osName = System.getProperty("os.name");
        if (osName.startsWith("Win"))
            tmp = KETLDir + "|bin|ketl_raxa.bat".replace("|", File.separator);
        else
            tmp = KETLDir + "|bin|ketl_raxa".replace("|", File.separator);
        logger.fine("looking for: " + tmp);
        boolean exists = new File(tmp).exists();
        if (!exists)
            return false;
        // KETLCmd is set as soon as the script is found, even if a later check below returns
        // false.
        KETLCmd = tmp;

        // check one of the designated files
        tmp = KETLDir + "|xml|plugins|raxa.xml".replace("|", File.separator);
        logger.fine("looking for: " + tmp);
        exists = new File(tmp).exists();
        if (!exists)
            return false;

        tmp = KETLDir + "|lib|KETLRaxa.jar".replace("|", File.separator);
        logger.fine("looking for: " + tmp);
        exists = new File(tmp).exists();
        if (!exists)
            return false;

        // KETL.jar is not one of the files doInitialize copies, so after deployment it can only
        // come from the unpacked archive.
        tmp = KETLDir + "|lib|KETL.jar".replace("|", File.separator);
        logger.fine("looking for: " + tmp);
        exists = new File(tmp).exists();
        if (!exists)
            return false;

        // install looks OK
        // create event "KETL detected on startup"
        eventDao.saveCommit(new Event("KETL detected on startup", null, new Date(), Event.EventType.Information));
        return true;
    }

    /**
     * Put file.
     * 
     * @param fileName the file name
     * @param srcLoc the source location
     * @param tgtDir the target directory
     */
    private void putFile(final String fileName, final String srcLoc, final String tgtDir) throws Exception {
        try {
            this.getDirectory(tgtDir);

            final File tgtFile = new File(tgtDir + File.separator + fileName);
            if (!tgtFile.exists())
                tgtFile.createNewFile();
            // Opening the stream creates or truncates the target before the resource is checked,
            // so a missing resource leaves an empty file behind.
            final OutputStream tgtStream = new FileOutputStream(tgtFile);
            final InputStream srcStream = this.getClass().getResourceAsStream(srcLoc + fileName);
            // the resource may be missing from the classpath
            if (srcStream == null) {
                throw new Exception("resource not found: " + srcLoc + fileName);
            }
            // copyFile closes both streams when the copy ends.
            copyFile(srcStream, tgtStream);
        } catch (Exception e) {
            // Failures are logged and rethrown, so the deployment stops and reports its error.
            LoggingService.logStackTrace(logger, e);
            throw e;
        }
    }

    /**
     * Read tar.
     * 
     * @param in the in
     * @param untarDir the untar dir
     * 
     * @throws Exception the exception
     */
    public void readTar(final InputStream in, String untarDir) throws Exception {

        logger.fine("Reading TarInputStream... (using classes from http://www.trustice.com/java/tar/)");
        final TarInputStream tin = new TarInputStream(in);
        TarEntry tarEntry = tin.getNextEntry();
        File dir = getDirectory(untarDir);
        if (dir.exists()) {
            while (tarEntry != null) {
                // Entry names lose a leading "KETLBuild" and the character after it, so the
                // archive's top folder maps onto untarDir itself.
                final String cleanPath = untarDir + File.separatorChar + stripPrefix(tarEntry.getName(), "KETLBuild");
                final File destPath = new File(cleanPath);
                logger.finest("Processing " + destPath.getAbsoluteFile());

                if (!tarEntry.isDirectory()) {
                    // File entries may come before their directory entries, so the parent is
                    // created first.
                    getDirectory(destPath.getParent());
                    FileOutputStream fout = new FileOutputStream(destPath);
                    // Copies only the current entry's bytes and leaves the tar stream positioned
                    // for the next entry.
                    tin.copyEntryContents(fout);
                    fout.close();
                } else {
                    // tar assumes intermediate dirs are created before files, but cannot count on this
                    destPath.mkdirs();
                }
                tarEntry = tin.getNextEntry();
            }
        }
        tin.close();
    }

    /**
     * Sets the KETL dir.
     */
    private void setKETLDir() {
        // Field initializers have already set KETLDir to an empty string when the constructor
        // calls this, so this guard only returns early on later calls.
        if (KETLDir != null && KETLDir.length() > 0)
            return;

        KETLDir = System.getenv("KETLDIR");
        if (KETLDir == null || KETLDir.length() == 0) {
            Properties properties = new Properties();
            try {
                properties.load(this.getClass().getResourceAsStream("/obfuscation.properties"));

                KETLDir = properties.getProperty("KETLDIR");

            } catch (IOException e) {
                logger.severe("Obfuscation properties file not found");
            }
            // Neither source gave a value, so there is nowhere to deploy KETL or look for it.
            if (KETLDir == null || KETLDir.length() == 0) {
                // required for KETL
                logger.severe("KETLDIR needs to be set");
                throw new RuntimeException("KETLDIR needs to be set");
            }
        }
    }

    /**
     * Strip prefix.
     * 
     * @param input the input
     * @param prefix the prefix
     * 
     * @return the string
     */
    private String stripPrefix(String input, final String prefix) {
        if (input.startsWith(prefix)) {
            // Skips the prefix and one more character, taken to be the separator:
            // "KETLBuild/lib/KETL.jar" becomes "lib/KETL.jar".
            return input.substring(prefix.length() + 1);
        }
        return input;
    }
}
