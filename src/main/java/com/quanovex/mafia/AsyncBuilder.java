package com.quanovex.mafia;

import android.os.AsyncTask;

/**
 * <p>
 * Builds an async task from runnables for the background work and for onPostExecute, so callers
 * need no task subclass of their own
 * </p>
 *
 */
public class AsyncBuilder {

  private Runnable execute;
  private Runnable postExecute;

  public void setExecute(Runnable execute) {
    this.execute = execute;
  }

  public void setPostExecute(Runnable postExecute) {
    this.postExecute = postExecute;
  }

  /**
   * The runnables are read when the task runs rather than here, so setting them after build still
   * takes effect. Each call returns a new task, because an AsyncTask executes only once.
   */
  public AsyncTask<Void, Void, Void> build() {
    return new AsyncTask<Void, Void, Void>() {

      @Override
      protected Void doInBackground(Void... params) {
        if (execute != null) {
          execute.run();
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        if (postExecute != null) {
          postExecute.run();
        }
        super.onPostExecute(result);
      }
    };
  }

}
