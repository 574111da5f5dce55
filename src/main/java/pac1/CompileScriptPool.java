/*
 * Compiles a set of scripts in parallel and gathers the failures into a JSON object that maps each
 * failed script's name to its error output. One task is built per script path, paired by index
 * with the name at the same position. The tasks run on a fixed pool with one thread per script.
 * The names of the failed scripts are also appended to scriptWithErrorList, which the getter
 * exposes after the call. Interruption while waiting returns null.
 */
package pac1;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.simple.JSONObject;

import pac1.Bean.Log;

public class CompileScriptPool {
  private ArrayList<String> modifiedScriptList;
  private ArrayList<String> modifiedScriptPathList;
  ArrayList<String> scriptWithErrorList = new ArrayList<String>();
  private String className = "CompileScriptPool";
  
  public CompileScriptPool(ArrayList<String> modifiedScriptList,ArrayList<String> modifiedScriptPathList) {
    this.modifiedScriptList = modifiedScriptList;
    this.modifiedScriptPathList = modifiedScriptPathList;
  }
  
  public JSONObject doCompileInThreads() {
    List<Callable<String>> tasks = new ArrayList<>();  
    
    // Paths and names are paired by position, so the name list must be at least as long as the
    // path list, or get(i) throws.
    for (int i = 0; i < modifiedScriptPathList.size(); i++) 
    {
      String modifiedScriptPath = modifiedScriptPathList.get(i);
      String modifiedScriptName = modifiedScriptList.get(i);
      
      tasks.add(() -> new ScriptCompile(modifiedScriptPath, modifiedScriptName).doCompile());
    }
    
    // A fixed pool needs at least one thread, even when there is nothing to compile
    ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, modifiedScriptList.size()));
    try {
      // invokeAll blocks until every task has finished, and returns futures in task order, so the
      // get() calls below do not wait.
      List<Future<String>> futures = executor.invokeAll(tasks);  
      List<String> results = new ArrayList<String>();
      futures.forEach(future -> {
        try {
          results.add(future.get());
        } catch (InterruptedException | ExecutionException e) {
          Log.stackTraceLog(className, "doCompileInThreads", "", "", "Exception in method :", e);
          // A script whose compile could not run counts as failed, with the exception as its error
          results.add(modifiedScriptList.get(futures.indexOf(future)) + "$" + e.getMessage());
        } 
      });
      JSONObject jsonObject =  new JSONObject();
      // Each non-null result has the form "scriptName$errorOutput"
      for (String res : results) {
        // A null result means that script compiled without error and is left out of the JSON.
        if (res != null) { 
          // The split is at the first "$", so "a$line1\n" gives the key "a" and the value
          // "line1\n".
          int dollarIndex = res.indexOf("$");
          String scriptName = res.substring(0, dollarIndex);
          jsonObject.put(scriptName,res.substring(dollarIndex + 1));
          // The list is never cleared here, so repeated calls keep adding names.
          scriptWithErrorList.add(scriptName);
        } 
      } 
      
      return jsonObject;
    } catch (InterruptedException e) {
      Log.stackTraceLog(className, "doCompileInThreads", "", "", "Exception in method :", e);
      return null;
    } finally {
      // The pool is shut down on both the normal and the interrupted path.
      executor.shutdown();
    } 
  }
  
  public ArrayList<String> getScriptWithErrorList() {
    return scriptWithErrorList;
  }

  /**
   * @param scriptWithErrorList the scriptWithErrorList to set
   */
  public void setScriptWithErrorList(ArrayList<String> scriptWithErrorList) {
    this.scriptWithErrorList = scriptWithErrorList;
  }
}
