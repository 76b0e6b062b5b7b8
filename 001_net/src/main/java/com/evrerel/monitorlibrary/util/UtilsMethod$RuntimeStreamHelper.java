package com.evrerel.monitorlibrary.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Thread that reads a stream line by line, echoes each line to standard output prefixed by type,
 * and optionally copies it to outputStream.
 */
public class UtilsMethod$RuntimeStreamHelper extends Thread {
        private InputStream inputStream;
        private String type;
        private OutputStream outputStream;
        /**
         * Starts true, so either waitForEnd returns at once if called before run has set it false.
         */
        private boolean isFinish = true;
        private String resultLine = "";

        private boolean isFinished() {
            return isFinish;
        }

        private void setFinished(boolean finished) {
            isFinish = finished;
        }

        public UtilsMethod$RuntimeStreamHelper(InputStream inputStream, String type) {
            this(inputStream, type, null);
        }

        public UtilsMethod$RuntimeStreamHelper(InputStream inputStream, String type, OutputStream outputStream) {

            this.inputStream = inputStream;
            this.type = type;
            this.outputStream = outputStream;
            isFinish = true;
        }

        /**
         * Lines are joined with no separator, because readLine drops line endings: "a" then "b"
         * gives "ab".
         */
        public synchronized String getResuleLine() {
            return resultLine;
        }

        public void run() {
            setFinished(false);
            BufferedReader bufferedReader = null;
            InputStreamReader inputStreamReader = null;
            PrintWriter printWriter = null;
            try {
                if (outputStream != null) {
                    // Only wrapped when an output stream was given; otherwise lines are only
                    // collected and echoed.
                    printWriter = new PrintWriter(outputStream);
                }
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    resultLine += line;
                    if (printWriter != null) {
                        printWriter.println(line); // 将内容作为新的一行输出  
                    }
                    System.out.println(type + ">" + line);
                } // end of while  
                // Flush here so copied lines reach outputStream on a normal end of input.
                if (printWriter != null) {
                    printWriter.flush();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                // Errors while closing are ignored, so the finish flag below is still set.
                try {
                    if (printWriter != null) {
                        printWriter.flush();
                        printWriter.close();
                    }
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                } catch (IOException ioe) {
                }
            }
            // Reached after both a normal end and a caught IOException, so waiters are released in
            // either case.
            setFinished(true);
        }

        /**
         * Polls every 20 ms with no upper limit until run has completed.
         */
        public void waitForEnd(){
            while(!isFinished() ){
                if (isFinished()) {
                    break;
                }
                UtilsMethod.sleepHelper(20);
            }
        }
        /**
         * Polls every 200 ms until finished or timeout_ms has passed; a timeout 1000 gives about
         * six checks. It does not report which happened, so callers must check themselves.
         */
        public void waitForEnd(long timeout_ms){
            long stasrtTime=System.currentTimeMillis();
            long now=System.currentTimeMillis();
            while(now-stasrtTime<=timeout_ms ){
                if (isFinished()) {
                    break;
                }
                UtilsMethod.sleepHelper(200);
                now=System.currentTimeMillis();
            }
        }
    }
