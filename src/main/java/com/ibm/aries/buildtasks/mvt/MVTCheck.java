package com.ibm.aries.buildtasks.mvt;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

//
// This program performs an automated media verification test (MVT)
// for each license for the GA WebSphere Application Server v8.5
// product.
//
public class MVTCheck
{
  //
  // Diagnostic routine to verify that the specified number of files
  // of a given type exists.
  //
  public static int check_number_of_files(
    String input_dir,     // Directory to check
    String expected_files,// Files to look for
    int    expected_num_files)// number of files expected
  {
    // 0 when the count matches, 1 when it does not; main adds this straight into its result, so a
    // wrong count weighs 1 against 99 for a failed text check.
    int chk_files = 0;// return code
    int actual_num_files = 0;  // number of files actually found
    File dir = new File(input_dir);
    String[] fileNames = dir.list();// get names of files in dir
    if(fileNames == null)// missing or unreadable directory
      fileNames = new String[0];// counts as no files found
    for(String file: fileNames)// for each file
    {
      // This is a substring test on the whole name, so "LI_" matches anywhere in a name, and
      // "notices" also matches names that merely contain it.
      if(file.indexOf(expected_files) != -1) // if this contains target
      {
        actual_num_files++;
        // The counter is incremented before storing, so names go to slots 1..n and slot 0 is never
        // used; with 50 slots at most 49 matching names fit.
        LI_filenames[actual_num_files] = file; // store the filename
      }
    }
    System.out.println("Number of " + input_dir + "/" + expected_files + " files = " + actual_num_files);
    if (expected_num_files != actual_num_files)// if this is wrong
    {                    // report an error...
      chk_files = 1;// return non-zero return code on failure
      System.out.println("ERROR: The number of expected files (" + expected_num_files +
                         ") does not equal the number of actual files (" + actual_num_files + ")");
    }
    num_of_LI_files = actual_num_files;
    return chk_files;    // return the result of our test
  }
  //
  // Diagnostic routine to check whether a string
  // is present in a specified file.
  //
  public static int find_string_in_file(
    String input_file,   // File to check
    String search_string)// String to look for
  {
    // Counts matching lines, not occurrences: a line holding the string twice adds 1.
    int count = 0;// number of times we find the string
    try
    {
      /* Open the file that we want to check */
      fstream = new FileInputStream(input_file);
      /* Get the object of DataInputStream */
      in = new DataInputStream(fstream);
      // Decoded with fileEncoding, which is UTF-8 unless main replaces it from args[3].
      br = new BufferedReader(new InputStreamReader(in, fileEncoding));
      //Read File Line By Line
      while ((strLine = br.readLine()) != null)
      {
        if(strLine.indexOf(search_string) != -1)// if it is found in this line
        {
          count++;// increment our counter
        }
      }// while
      in.close();// close the file
    }// try
    catch (Exception e)// catch any exception
    {
      System.err.println("Error: " + e.getMessage());// print informative msg
      // -1 fails both the "> 0" checks and the "== NumProgStrings" check in main.
      count = -1;// force a return value that will trigger a test failure
    }// try
    return count;
  }

  public static int find_string_in_file_ascii(
    String input_file,   // File to check
    String search_string)// String to look for
  {
    // Same line count as find_string_in_file, but independent of fileEncoding.
    int count = 0;// number of times we find the string
    try
    {
      /* Open the file that we want to check */
      fstream = new FileInputStream(input_file);
      /* Get the object of DataInputStream */
      in = new DataInputStream(fstream);
      // No charset is given, so the platform default charset decodes this file.
      br = new BufferedReader(new InputStreamReader(in));
      //Read File Line By Line
      while ((strLine = br.readLine()) != null)
      {
        if(strLine.indexOf(search_string) != -1)// if it is found in this line
        {
          count++;// increment our counter
        }
      }// while
      in.close();// close the file
    }// try
    catch (Exception e)// catch any exception
    {
      System.err.println("Error: " + e.getMessage());// print informative msg
      count = -1;// force a return value that will trigger a test failure
    }// try
    return count;// return number of matching lines
  }
  //
  // Define storage for program strings
  //
  static String[] mvtarray = new String[50];
  /**
   * Every array here is filled from index 1, so each holds 49 entries at most; mvtarray thus caps
   * the strings file at 49 lines.
   */
  static String[] progname_eng = new String[50];
  static String[] prognum_eng = new String[50];
  static String[] progname_noneng = new String[50];
  static String[] prognum_noneng = new String[50];
  static String[] notices = new String[50];
  static String[] copyright = new String[50];

  static String installdir,
                noticesdir,
                mvtstrings,
                strLine,
                grepmultiple,
                l_num,
                d_num,
                product_num,
                lafiles_dir,
                comparename,
                comparenumber,
                hasnotices,
                hasreadme,
                noticesfn,
                readmefn,
                mvtnotices="mvt_notices",
                mvtcopyright="mvt_copyright",
                readmestr,
                copyrightfn;

  /**
   * Valid only in slots 1..num_of_LI_files after the most recent call to check_number_of_files.
   */
  static String[] LI_filenames = new String[50];// storage for found LI_* file names

  /**
   * Sum of every check: each failed text check adds 99 and each wrong file count adds 1, so 0 is
   * the only passing value.
   */
  static int result = 0; // test return code
  static int thisresult;
  static int countresult;
  static int noticesresult;
  static int copyresult;

  static int index, loopnum, NumProgStrings, NumNoticesStrings, NumCopyStrings, rc, resultrc, retval;
  static int num_of_LI_files;
  static int prognumchecked;
  static FileInputStream fstream;// I/O stream
  static DataInputStream in;// I/O stream
  static BufferedReader br;// I/O buffer
  // Prepare file names to use as part of this test:
  static File mvtnotices_fh = new File(mvtnotices);
  /**
   * Both marker files are relative paths, so they are created in the working directory, not under
   * installdir.
   */
  static File mvtcopyright_fh = new File(mvtcopyright);
  //
  // Main program
  //
  private static String fileEncoding = "UTF-8";// default to UTF-8 file encoding
  public static void main(String []args)
  {
    System.out.println("");
    System.out.println("Automated Media Verification Test for WebSphere v8.5");
    //
    // Initialize:
    //
    if (args.length < 3) // too few args passed...
    {
      System.out.println("");
      System.out.println("ERROR: Invalid command syntax - product installation directory and/or MVT string file not specified.");
      System.out.println("");
      System.out.println("Usage: java MVTCheck <InstallDir> <MVT_String_File> <Expected Number of LI files> [< file encoding of licenses>]");
      System.out.println("     where 'InstallDir' is the installation directory of the product that is to be tested.");
      System.out.println("           'MVT_String_File' is the file containing the text to check for.");
      System.out.println("");
      return;// exit immediately
    }
    installdir = args[0];// get installation directory to test
    mvtstrings = args[1];// get name of MVT strings file
    
    // A non-numeric third argument throws here, before any check runs.
    int numberOfLicenses = Integer.parseInt(args[2]); // number of license files to scan for

    // If we have an encoding specified, set it
    if(args.length > 3) {
    	fileEncoding = args[3];
    }
    
    //
    // Print the installation directory and MVT strings file name that we will use
    // in this test:
    //
    System.out.println("installdir  = " + installdir);
    System.out.println("mvt strings = " + mvtstrings);
    //
    // Read the MVT strings file into an array
    //
    try
    {
      /* Open the file that we want to read */
      fstream = new FileInputStream(mvtstrings);
      /* Get the object of DataInputStream */
      in = new DataInputStream(fstream);
      br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
      //Read File Line By Line
      loopnum = 0;
      while ((strLine = br.readLine()) != null)
      {
        loopnum = loopnum + 1;
        // The first line of the strings file lands in mvtarray[1], matching the 1-based index used
        // for parsing below.
        mvtarray[loopnum] = strLine;
        System.out.println("mvtarray element #" + loopnum + " = " + mvtarray[loopnum]);
      }
      in.close();
    }
    catch (Exception e)// catch any exceptions
    {
      System.err.println("Error: " + e.getMessage());// print informative msg
      return;// quit
    }

    // index always points at the last line consumed; every field below is read by incrementing it
    // first, so the order of reads must match the line order of the strings file exactly.
    index = 1;
    //
    // Parse the MVT strings array
    //

    //  1st item = grepmultiple
    //
    grepmultiple = mvtarray[index];

    //  2nd item = Number of sets of program name strings
    //
    try
    {
      index = index + 1;
      // Line 2 gives N, the number of program string sets.
      NumProgStrings = Integer.parseInt(mvtarray[index]);
    }

    catch (Exception e)// catch any exceptions
    {
      System.err.println("Error: " + e.getMessage());// print informative msg
      return;// quit
    }

    System.out.println("NumProgStrings = " + NumProgStrings);

    //  Next group of items = sets of program name strings, program number strings
    //
    loopnum = 1;
    // Each set takes four lines: English name, English number, non-English name, non-English
    // number.
    while(loopnum <= NumProgStrings)
    {
      index = index + 1;
      progname_eng[loopnum] = mvtarray[index];
      index = index + 1;
      prognum_eng[loopnum] = mvtarray[index];
      index = index + 1;
      progname_noneng[loopnum] = mvtarray[index];
      index = index + 1;
      prognum_noneng[loopnum] = mvtarray[index];
      loopnum = loopnum + 1;
    }

    //
    // Next 3 items = L number, D number, Product number
    //
    index = index + 1;
    l_num = mvtarray[index];
    index = index + 1;
    d_num = mvtarray[index];
    index = index + 1;
    // With N = 2 the sets fill lines 3..10, so L, D and product numbers are lines 11, 12 and 13,
    // and the notices flag is line 14.
    product_num = mvtarray[index];

    //
    // Check the LI files
    //
    System.out.println("");
    System.out.println("**************************************************");
    System.out.println("CHECKING LI_* FILES...");
    System.out.println("**************************************************");
    System.out.println("");
    lafiles_dir = installdir + "/lafiles";
    rc = check_number_of_files(lafiles_dir, "LI_", numberOfLicenses);
    System.out.println("rc from check_number_of_files = " + rc);
    result = result + rc;// increment our return code
    //
    // Check each file found for our product strings
    //
    for(int i = 1; i <= num_of_LI_files; i++)// for each file
    {
      // LI_filenames holds only the names returned by dir.list(), so the directory is prefixed
      // here.
      String fqfilename = lafiles_dir + "/" + LI_filenames[i];// Fully qualified filename
      //
      // Check for the program name and program number
      //
      prognumchecked = 0;
      loopnum = 1;
      while(loopnum <= NumProgStrings)
      {
        // Only the file named exactly "LI_en" gets the English strings; every other LI_ file,
        // whatever its suffix, is checked against the non-English ones.
        if(LI_filenames[i].equals("LI_en"))
        {
          //
          // For the English license, look for the
          // English product name and program number
          //
          comparename = progname_eng[loopnum];
          comparenumber = prognum_eng[loopnum];
        }
        else
        {
          //
          // For non-English languages, look for the
          // non-English product name and program number
          //
          comparename = progname_noneng[loopnum];
          comparenumber = prognum_noneng[loopnum];
        }// else
        retval = find_string_in_file(fqfilename, comparename);
        if (retval > 0)
        {
          thisresult = 0;
        }
        else
        {
          thisresult = 99;
          System.out.println("ERROR: Check for " + comparename + " failed for file " + fqfilename);
        }
        result = result + thisresult;
        System.out.println("Checking file " + fqfilename + " for " + comparename + " - return; code is " + thisresult);
        //
        // Check for the occurrence of the program number
        //
        if (prognumchecked == 0)
        {
          // "0" means each set's number must appear somewhere; any other value switches to the
          // exact-count test below.
          if(grepmultiple.equals("0"))
          {
            // Check for one or more occurrences of the program number.
            // Just check to see if it occurs anywhere
            retval = find_string_in_file(fqfilename, comparenumber);
            if (retval > 0)
            {
              thisresult = 0;
            }
            else
            {
              thisresult = 99;
              System.out.println("ERROR: Check for " + comparenumber + " failed for file " + fqfilename);
            }
            result = result + thisresult;
            System.out.println("Checking file " + fqfilename + " for " + comparenumber + " - return; code is " + thisresult);
          }
          else
          {
            // Check to see if the program number occurs exactly the number of times expected
            retval = find_string_in_file(fqfilename, comparenumber);
            // Passes only when the number appears on exactly as many lines as there are program
            // sets, e.g. 3 sets need exactly 3 matching lines.
            if (retval == NumProgStrings)
            {
              countresult = 0;
            }
            else
            {
              countresult = 99;
            }
            result = result + countresult;
            System.out.println("Checking file " + fqfilename + " for " + NumProgStrings + " occurrences of " + comparenumber + ". count = " + retval + ". countresult = " + countresult + ".");
            if (countresult != 0)
            {
              System.out.println("ERROR: Check for " + comparenumber + " failed for file " + fqfilename);
            }
            // In the exact-count mode the number is counted once per file, using the first set's
            // number; later sets only have their names checked.
            prognumchecked = 1;
          }
        }// if (prognumchecked == 0)
        loopnum++;
      }// string loop
      //
      // Check for these numbers
      //
      // License number, document number and product number
      retval = find_string_in_file(fqfilename, l_num);
      if (retval > 0)
      {
        thisresult = 0;
        System.out.println("FOUND " + l_num + " in file " + fqfilename + " successfully.");
      }
      else
      {
        thisresult = 99;
        System.out.println("ERROR: Check for " + l_num + " failed for file " + fqfilename);
      }
      result = result + thisresult;
      retval = find_string_in_file(fqfilename, d_num);
      if (retval > 0)
      {
        thisresult = 0;
        System.out.println("FOUND " + d_num + " in file " + fqfilename + " successfully.");
      }
      else
      {
        thisresult = 99;
        System.out.println("ERROR: Check for " + d_num + " failed for file " + fqfilename);
      }
      result = result + thisresult;
      retval = find_string_in_file(fqfilename, product_num);
      if (retval > 0)
      {
        thisresult = 0;
        System.out.println("FOUND " + product_num + " in file " + fqfilename + " successfully.");
      }
      else
      {
        thisresult = 99;
        System.out.println("ERROR: Check for " + product_num + " failed for file " + fqfilename);
      }
      result += thisresult;// accumulate our test result
    }// for (int i = 1; i <= num_of_LI_files; ++i)
    //
    // Next 2 items = Notices file flag and count of strings to look for
    // Check notices file if the flag is "1".
    //
    System.out.println("");
    System.out.println("**************************************************");
    System.out.println("CHECKING NOTICES FILE...");
    System.out.println("**************************************************");
    System.out.println("");
    index = index + 1;
    hasnotices = mvtarray[index];
    System.out.println("hasnotices = " + hasnotices);
    // The count line and the notices strings exist in the strings file only when this flag is "1";
    // any other value means they are absent.
    if(hasnotices.equals("1"))
    {
      try
      {
        index = index + 1;
        NumNoticesStrings = Integer.parseInt(mvtarray[index]);
        System.out.println("NumNoticesStrings = " + NumNoticesStrings);
      }
      catch (Exception e)// catch any exceptions
      {
        System.err.println("Error: " + e.getMessage());// print informative msg
        return;// quit
      }
      //
      // Read in the notices strings
      //
      loopnum = 1;
      while(loopnum <= NumNoticesStrings)// for each notices string
      {               // read it in
        index = index + 1;
        notices[loopnum] = mvtarray[index];// read it in into the array
        loopnum = loopnum + 1;
      }
      //
      // Check the notices file and count the number of files found
      //
      noticesfn = installdir + "/lafiles/notices";
      noticesdir = installdir + "/lafiles";
      // This call replaces LI_filenames and num_of_LI_files, which is why it must follow the LI_
      // file loop.
      rc = check_number_of_files(noticesdir, "notices", 1);
      System.out.println("rc from check_number_of_files = " + rc);
      result = result + rc;// increment our return code
      //
      // Check to see if the marker file for this test exists and delete it if so,
      // since its existence at the end of this test is used to signal whether the
      // test passed or failed
      //
      try
      {
        // Removed first so that a marker left by an earlier run cannot turn this check into a
        // pass.
        if (mvtnotices_fh.exists()) {// this might not exist if someone ran this test before
          if (!mvtnotices_fh.delete())// if we don't have permission to delete this
          {                // report an error and quit
            System.out.println("ERROR: Could not delete file " + mvtnotices);
            return;
          }
        }
      }
      catch (Exception e)
      {
        System.out.println("Exception while checking the existence of the " +
                           mvtnotices + "file or while trying to delete it.");
        System.err.println("Error: " + e.getMessage());// print informative msg
        return;// quit
      }
      //
      // Check the contents of the notices file
      //
      File notices_fh = new File(noticesfn);
      if(notices_fh.exists())
      {
        try
        {
          /* Open the file that we want to read */
          fstream = new FileInputStream(noticesfn);
          /* Get the object of DataInputStream */
          in = new DataInputStream(fstream);
          // The notices file is decoded as UTF-16; with no byte order mark Java reads it as
          // big-endian.
          br = new BufferedReader(new InputStreamReader(in,"UTF-16"));
          //Read File Line By Line
          loopnum = 1;
          while ((strLine = br.readLine()) != null)
          {
            System.out.println("Checking line number " + loopnum + " in file " + noticesfn + " for string " + notices[loopnum]);
            // Lines are compared in order from the first line and must be exactly equal; the first
            // mismatch ends the scan.
            if (!strLine.equals(notices[loopnum]))
            {
              System.out.println("ERROR: Expected string NOT FOUND!");
              break;
            }
            else
            {
              System.out.println("Expected string FOUND!");
              // The marker is created only once all NumNoticesStrings lines have matched; any
              // lines after them are ignored, and a file shorter than the list never creates it.
              if(loopnum == NumNoticesStrings)
              {
                if (!mvtnotices_fh.createNewFile())// if can't create this file
                {                // report an error and quit
                  System.out.println("ERROR: Could not create file " + mvtnotices);
                  return;
                }
                break;
              }
              else
              {
                loopnum = loopnum + 1;
              }
            }
          }
          in.close();
          if(!mvtnotices_fh.exists())
          {
            System.out.println("ERROR: File " + noticesfn + " did NOT contain the expected text.");
          }
        }// try /* Open the file that we want to check */
        catch (Exception e)// catch any exception
        {
          System.err.println("Error: " + e.getMessage());// print informative msg
          return;// quit
        }// catch
      }//     if(notices_fh.exists())
      else
      {
        System.out.println("ERROR: File " + noticesfn + " NOT found.");
      }
      try
      {
        // The marker's existence is the pass signal; it is deleted on success so the next run
        // starts without it.
        if(!mvtnotices_fh.exists())
        {
          noticesresult = 99;
        }
        else
        {
          noticesresult = 0;
          if (!mvtnotices_fh.delete())// if we don't have permission to delete this
          {                // report an error and quit
            System.out.println("ERROR: Could not delete file " + mvtnotices);
            return;
          }
        }
      }
      catch (Exception e)
      {
        System.out.println("Exception while checking the existence of the " +
                           mvtnotices + "file or while trying to delete it.");
        System.err.println("Error: " + e.getMessage());// print informative msg
        return;// quit
      }
      result = result + noticesresult;
    }
    else//   if(hasnotices.equals("1"))
    {
      System.out.println("This product does not have a notices file.");
    }// else
    //
    // Check the Copyright.txt file
    //
    System.out.println("");
    System.out.println("**************************************************");
    System.out.println("CHECKING COPYRIGHT.TXT FILE...");
    System.out.println("**************************************************");
    System.out.println("");
    try
    {
      index = index + 1;
      NumCopyStrings = Integer.parseInt(mvtarray[index]);
      System.out.println("NumCopyStrings = " + NumCopyStrings);
    }
    catch (Exception e)// catch any exceptions
    {
      System.err.println("Error: " + e.getMessage());// print informative msg
      return;// quit
    }
    if(NumCopyStrings > 0)
    {
      //
      // Read in the Copyright.txt strings
      //
      loopnum = 1;
      while(loopnum <= NumCopyStrings)// for each line of the Copyright.txt file
      {              // Read it in
        index = index + 1;
        copyright[loopnum] = mvtarray[index];
        loopnum = loopnum + 1;
      }                 // loopnum <= NumCopyStrings
      //
      // Check the Copyright.txt file and count the number of files found
      //
      rc = check_number_of_files(installdir, "Copyright.txt", 1);
      System.out.println("rc from check_number_of_files = " + rc);
      result = result + rc;// increment our return code
      //
      // Check to see if the marker file for this test exists and delete it if so,
      // since its existence at the end of this test is used to signal whether the
      // test passed or failed
      //
      try
      {
        // Removed first so that a stale marker from an earlier run cannot count as a pass.
        if (mvtcopyright_fh.exists()) {// this might not exist if someone ran this test before
          if (!mvtcopyright_fh.delete())// if we don't have permission to delete this
          {                // report an error and quit
            System.out.println("ERROR: Could not delete file " + mvtcopyright);
            return;
          }
        }
      }
      catch (Exception e)
      {
        System.out.println("Exception while checking the existence of the " +
                           mvtcopyright + "file or while trying to delete it.");
        System.err.println("Error: " + e.getMessage());// print informative msg
        return;// quit
      }
      //
      // Check the contents of the Copyright.txt file
      //
      copyrightfn = installdir + "/Copyright.txt";
      File copyright_fh = new File(copyrightfn);
      if(copyright_fh.exists())
      {
        try
        {
          /* Open the file that we want to read */
          fstream = new FileInputStream(copyrightfn);
          /* Get the object of DataInputStream */
          in = new DataInputStream(fstream);
          // Decoded with the platform default charset.
          br = new BufferedReader(new InputStreamReader(in));
          //Read File Line By Line
          loopnum = 1;
          while ((strLine = br.readLine()) != null)
          {
            System.out.println("Checking line number " + loopnum + " in file " + copyrightfn + " for string " + copyright[loopnum]);
            // Same exact, in-order line match as for the notices file.
            if (!strLine.equals(copyright[loopnum]))
            {
              System.out.println("ERROR: Expected string NOT FOUND!");
              break;
            }
            else
            {
              System.out.println("Expected string FOUND!");
              if(loopnum == NumCopyStrings)
              {
                if (!mvtcopyright_fh.createNewFile())// if can't create this file
                {                // report an error and quit
                  System.out.println("ERROR: Could not create file " + mvtcopyright);
                  return;
                }
                break;
              }
              else
              {
                loopnum = loopnum + 1;
              }
            }
          }
          in.close();
          if(!mvtcopyright_fh.exists())
          {
            System.out.println("ERROR: File " + copyrightfn + " did NOT contain the expected text.");
          }
        }// try /* Open the file that we want to check */
        catch (Exception e)// catch any exception
        {
          System.err.println("Error: " + e.getMessage());// print informative msg
          return;// quit
        }// catch
      }//     if(copyright_fh.exists())
      else
      {
        System.out.println("ERROR: File " + copyrightfn + " NOT found.");
      }
      try
      {
        if(!mvtcopyright_fh.exists())
        {
          copyresult = 99;
        }
        else
        {
          copyresult = 0;
          if (!mvtcopyright_fh.delete())// if we don't have permission to delete this
          {                // report an error and quit
            System.out.println("ERROR: Could not delete file " + mvtcopyright);
            return;
          }
        }
      }
      catch (Exception e)
      {
        System.out.println("Exception while checking the existence of the " +
                           mvtcopyright + "file or while trying to delete it.");
        System.err.println("Error: " + e.getMessage());// print informative msg
        return;// quit
      }
      result = result + copyresult;
    }// if(NumCopyStrings > 0)
    else
    {
      System.out.println("This product does not have a Copyright.txt file.");
    }
    //
    // Check the readme (README.TXT) file for ascii files
    //
    // First check to see if we want to do that or not
    //
    System.out.println("");
    System.out.println("**************************************************");
    System.out.println("CHECKING README.TXT FILE...");
    System.out.println("**************************************************");
    System.out.println("");
    index = index + 1;
    hasreadme = mvtarray[index];
    System.out.println("hasreadme = " + hasreadme);
    // The readme search string is on the next line only when this flag is "1".
    if(hasreadme.equals("1"))
    {
      index = index + 1;
      readmestr = mvtarray[index];
      readmefn = installdir + "/README.TXT";
      retval = find_string_in_file_ascii(readmefn, readmestr);
      if (retval > 0)
      {
        thisresult = 0;
        System.out.println("FOUND " + readmestr + " in file " + readmefn + " successfully.");
      }
      else
      {
        thisresult = 99;
        System.out.println("ERROR: Check for " + readmestr + " failed for file " + readmefn);
      }
      result = result + thisresult;// accumulate our test result
    }
    else
    {
      System.out.println("This product does not have a readme file.");
    }
    //
    // Determine if the test passed or failed and report the result
    //
    if(result == 0)
    {
      // Any early return above ends the program without printing this summary.
      System.out.println("All required files were found and they contained the expected text.");
      System.out.println("Media Verification Test - SUCCESS");
    }
    else
    {
      System.out.println("ERROR: All required files were NOT found or they did NOT contain the expected text.");
      System.out.println("Media Verification Test - FAIL");
      System.out.println("See the previous error messages for details.");
    }
  }// main
}
