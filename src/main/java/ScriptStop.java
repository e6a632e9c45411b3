/**
   Error used to end a running python script.
*/
public class ScriptStop extends Error {
    
    //---------------------------------------------------------------------------
    public ScriptStop() {
    }
    /**
     * The message given here is what handlers see from getMessage(), for example "UserAbort".
     */
    public ScriptStop(String s) {
        super(s);
    }
}
