/*
 * Runnable that asks the BlueLockPub's Bluetooth adapter to switch on.
 */
package com.dh.bluelock.pub;

final class EnableTask
  implements Runnable
{
  final BlueLockPub pub;

  EnableTask(BlueLockPub pub)
  {
    this.pub = pub;
  }

  public final void run()
  {
    pub.bluetoothAdapter.enable();
  }
}
