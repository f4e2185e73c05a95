/*
 * Sends an HTML email through a fixed SMTP relay on port 25 and echoes the message and every
 * server reply to standard output. It writes the whole SMTP exchange at once without waiting for
 * each reply, then reads until the server closes the connection. Errors are printed and not
 * thrown.
 */
package com.ibm.liberty.tasks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class SendEmail
{
    private static final int MAX_SUBJECT_LENGTH = 200;

    // message is really html
    public static void mail(String to, String from, String subject, String message)
    {

        System.out.println("Attempting to mail " + to + "\nFrom: " + from + "\nSubject: " + subject + "\n" + message + "\n-----eom-----" );

        Socket socket = null;
        try
        {
            // A 250-character subject becomes its first 197 characters plus "...", 200 in total,
            // and the full subject is put at the top of the body.
            if (subject != null && subject.length() > MAX_SUBJECT_LENGTH){
                message = "Subject was truncated from '" + subject + "'\n" + message;
                subject = subject.substring(0, MAX_SUBJECT_LENGTH-3) + "...";
            }

            // Prefer ipv4 addresses for emailing
            System.setProperty("java.net.preferIPv4Stack" , "true");

            socket = new Socket("smtp.example", 25);
            DataOutputStream os = new DataOutputStream(socket.getOutputStream());
            DataInputStream is = new DataInputStream(socket.getInputStream());
            if (socket != null && os != null && is != null)
            {
                os.writeBytes("HELO mail.example" + "\r\n");
                // The envelope sender is fixed; the from argument only shows up as the display
                // name in the From header.
                os.writeBytes("MAIL FROM: build@mail.example" + "\r\n");
                os.writeBytes("RCPT TO: " + to + "\r\n");
                os.writeBytes("DATA" + "\r\n");
                os.writeBytes("From: " + from + " <build@mail.example>\r\n");
                os.writeBytes("To:  " + to + "\r\n");
                os.writeBytes("Subject: " + subject + "\r\n");
                os.writeBytes("Mime-Version: 1.0;\r\n");
                os.writeBytes("Content-Type: text/html; charset=\"ISO-8859-1\";\r\n");
                os.writeBytes("Content-Transfer-Encoding: 7bit;\r\n");
                os.writeBytes("\r\n<html><body>\r\n");
                os.writeBytes(message);
                os.writeBytes("\r\n</body></html>\r\n");
                // A line with only a dot ends the DATA section, and QUIT then asks the server to
                // close, which ends the read loop below.
                os.writeBytes("." + "\r\n");
                os.writeBytes("QUIT" + "\r\n");

                // print the server's responses until it closes the connection
                String responseline;
                while ((responseline = is.readLine()) != null)
                {
                    System.out.println(responseline);
                }
            }
            else
            {
                System.err.println("ERROR failed to open socket, inputStream or outputStream to send email");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                socket.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
