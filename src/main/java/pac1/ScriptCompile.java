/*
 * Runs the external nsi_compile_script command for one script and treats it as failed when the
 * last output line starts with ERROR, in any case. On failure it returns the script name and the
 * earlier output lines, joined by "$".
 */
package pac1;

import java.util.Vector;

import pac1.Bean.CmdExec;

public class ScriptCompile {
  private String scriptPath;
  private String scriptName;
  
  public ScriptCompile(String scriptPath, String scriptName) {
    this.scriptPath = scriptPath;
    this.scriptName = scriptName;
  }
  
  /**
   * Compiles the script; returns "scriptName$output" when the last output line
   * starts with ERROR, otherwise null.
   */
  public String doCompile() {
    String command = "nsi_compile_script";
    String parameter = String.format(" -s %s -o %s -u %s", scriptPath, "compile", 
          "smtool_" + Thread.currentThread().getId());
    String returnCompileCmd = null;
    
    CmdExec cmdExec_obj = new CmdExec();
    Vector<String> vecCmdOut = cmdExec_obj.getResultByCommand(command, parameter, 0, "opsuser", "tomcat");
    
    if (vecCmdOut != null && vecCmdOut.size() > 0) {
      String error = vecCmdOut.lastElement();
      if (error.toUpperCase().startsWith("ERROR")) {
        returnCompileCmd = scriptName + "$" + vectorToNewlineSeparatedString(vecCmdOut);
      } 
    } 
    return returnCompileCmd;
  }
  
  public String vectorToNewlineSeparatedString(Vector<String> vector) {
    StringBuilder stringbuilder = new StringBuilder();
    // The last element is left out
    for (int i = 0; i < vector.size() - 1; i++) {
      String val = vector.get(i);
      stringbuilder.append(val).append("\n");
    } 
    return stringbuilder.toString();
  }
}
