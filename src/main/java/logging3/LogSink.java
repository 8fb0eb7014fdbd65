/*
 * Contract for the destination that receives formatted log lines and a numeric level setting.
 */
package logging3;

interface LogSink {

    void write(String s);

    void setLevel(int logLevel);
}
