// Host stand-in: the platform's environment script, run before every plug-in script.
// It gives scripts a way to write a line to the host's log.
function log(message) {
    java.lang.System.out.println(String(message));
}
