package com.rendaro.hospitalandroid.helper;

import android.os.AsyncTask;

import com.rendaro.hospitalandroid.util.LOG;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/* Used to perform shell commands.
 */
public class CommanderHelper {

    /**
     * Tag shared by every log line from these helpers.
     */
    private static final String TAG = "CommanderHelper";

    /**
     * Executes command(s) in the Android shell
     *
     * @param command that you wish to execute
     * @param path of the directory in which you need to start (working dir)
     * @return Boolean indicates success.
     */
    public static boolean execShell(String command, String path) {

        boolean exit = false;

        Process process = null;
        BufferedReader bufferedStdReader = null;
        BufferedReader bufferedErrReader = null;
        PrintWriter outputToSystem = null;

        ProcessBuilder pb = new ProcessBuilder("/system/bin/sh");
        // The working directory must exist, or start() throws and the result is false.
        pb.directory(new File(path));
        // stderr goes into stdout, so the shell never blocks on a full stderr pipe that nobody reads.
        pb.redirectErrorStream(true);

        try {

            process = pb.start();

            bufferedStdReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            bufferedErrReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // Autoflush is on, so each println reaches the shell immediately.
            outputToSystem = new PrintWriter(new BufferedWriter(new OutputStreamWriter(process.getOutputStream())), true);

            outputToSystem.println(command);
            // Ends the shell after the command. Without it, stdin stays open and the stdout loop
            // below never sees end of stream.
            outputToSystem.println("exit");

            String line;

            // Stdout, with stderr in it, is drained to end of stream; the stderr stream is then empty.
            while ((line = bufferedStdReader.readLine()) != null) {
                LOG.d(TAG, "execShell: " + line);
            }

            while ((line = bufferedErrReader.readLine()) != null) {
                LOG.e(TAG, "execShell: " + line);
            }

            exit = true;

        }
        catch (Exception e) {
            LOG.e(TAG, "execShell: " + e.toString());
        }
        finally {

            if (bufferedStdReader != null) {
                try {
                    bufferedStdReader.close();
                } catch (IOException e) {
                    LOG.e(TAG, "execShell: " + e.toString());
                }
            }

            if (bufferedErrReader != null) {
                try {
                    bufferedErrReader.close();
                } catch (IOException e) {
                    LOG.e(TAG, "execShell: " + e.toString());
                }
            }

            if (outputToSystem != null) {
                outputToSystem.close();
            }

            // Runs on both paths, so the shell process is always destroyed before returning.
            if (process != null) {
                process.destroy();
            }

        }

        return exit;

    }


    /**
     * Executes commands with su
     * su - gives you root (available for rooted devices either in en engineering mode or user mode only)
     *
     * @param command that you wish to execute
     * @return Boolean indicates success.
     */
    public static boolean execSU(String command) {

        boolean retval = false;

        Process suProcess = null;
        DataOutputStream os = null;
        BufferedReader bufferedReader = null;

        try {

            // stderr goes into stdout, which is read to its end before waiting for su, so su never
            // blocks on a full pipe.
            suProcess = new ProcessBuilder("su").redirectErrorStream(true).start();

            os = new DataOutputStream(suProcess.getOutputStream());

            os.writeBytes(command + "\n");
            os.flush();
            // Sent as a separate line after the command, so su exits once the command finishes and
            // waitFor returns.
            os.writeBytes("exit\n");
            os.flush();

            bufferedReader = new BufferedReader(new InputStreamReader(suProcess.getInputStream()));
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                LOG.d(TAG, "execSU: " + line);
            }

            suProcess.waitFor();

            int suProcessRetval = suProcess.exitValue();

            LOG.d(TAG, "execSU: " + command + ": " + suProcessRetval);

            if (0 == suProcessRetval) {

                retval = true;

            }

        } catch (IOException e) {
            LOG.e(TAG, "execSU: " + e.toString());
        } catch (InterruptedException e) {
            LOG.e(TAG, "execSU: " + e.toString());
        } finally {

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LOG.e(TAG, "execSU: " + e.toString());
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    LOG.e(TAG, "execSU: " + e.toString());
                }
            }

            if (suProcess != null) {
                suProcess.destroy();
            }

        }

        return retval;

    }


    /**
     * Executes commands with su
     * su - gives you root (available for rooted devices either in en engineering mode or user mode only)
     *
     * @param command that you wish to execute
     * @return Boolean indicates success.
     */
    public static boolean execSU2(String command) {

        boolean retval = false;

        Process suProcess = null;
        DataOutputStream os = null;
        BufferedReader bufferedReader = null;

        try {

            // stderr goes into stdout, which is read to its end before waiting for su, so su never
            // blocks on a full pipe.
            suProcess = new ProcessBuilder("su").redirectErrorStream(true).start();

            os = new DataOutputStream(suProcess.getOutputStream());

            command += ";exit\n";
            // Keeps a trailing ';' from doubling. For example, "ls;" becomes "ls;;exit\n" and then
            // "ls;exit\n". Any ";;" inside the command is also collapsed.
            command = command.replace(";;", ";");

            os.writeBytes(command);
            os.flush();

            bufferedReader = new BufferedReader(new InputStreamReader(suProcess.getInputStream()));
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                LOG.d(TAG, "execSU: " + line);
            }

            suProcess.waitFor();

            int suProcessRetval = suProcess.exitValue();

            LOG.d(TAG, "execSU: " + command + ": " + suProcessRetval);

            if (0 == suProcessRetval) {

                retval = true;

            }

        } catch (IOException e) {
            LOG.e(TAG, "execSU: " + e.toString());
        } catch (InterruptedException e) {
            LOG.e(TAG, "execSU: " + e.toString());
        } finally {

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LOG.e(TAG, "execSU: " + e.toString());
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    LOG.e(TAG, "execSU: " + e.toString());
                }
            }

            if (suProcess != null) {
                suProcess.destroy();
            }

        }

        return retval;

    }


    /**
     * A little helper to get system property value
     *
     * @param propName name of the property to be read
     * @return property value
     */
    public static String getSystemProperty(String propName) {

        String line = null;

        BufferedReader input = null;

        try {

            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);

            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);

            line = input.readLine();

            input.close();

            p.destroy();

        } catch (IOException ex) {
            LOG.e(TAG, "Unable to read sysprop " + propName + "   " + ex.getMessage());
            line = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LOG.e(TAG, "Exception while closing InputStream   " + e.getMessage());
                }
            }
        }

        return line;

    }



    /**
     * Inner class, so it needs a CommanderHelper instance. Expects params[0] to be the command
     * String and params[1] an OnExecListener; other types fail the casts.
     */
    class ExecTask extends AsyncTask<Object, Void, Boolean>{

        private OnExecListener onExecListener;

        @Override
        protected Boolean doInBackground(Object... params) {
            onExecListener = (OnExecListener) params[1];
            String cmd = (String) params[0];
            boolean result = CommanderHelper.execSU2(cmd);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread with the result of execSU2.
            onExecListener.onFinish(result);
        }
    }

    public interface OnExecListener{
        void onFinish(boolean result);
    }
}
