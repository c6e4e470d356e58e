/*
 * Each audio timer tick adds 100 ms to the fragment's audio position and moves its seek bar there.
 */
package com.beltara.fragments;

import java.util.TimerTask;

class PageTimerTask extends TimerTask {

  final DoubtFragment fragment;

  PageTimerTask(DoubtFragment doubtFragment) {
    this.fragment = doubtFragment;
  }

  @Override
  public void run() {
    fragment.audioPosition += 100;
    fragment.audioSeekBar.setProgress(fragment.audioPosition);
  }

}
