/*
 * Each remark timer tick adds 100 ms to the remark position and moves its seek bar, skipped while
 * the user drags.
 */
package com.beltara.fragments;

import java.util.TimerTask;

class RemarkTimerTask extends TimerTask {

  final DoubtFragment fragment;

  RemarkTimerTask(DoubtFragment doubtFragment) {
    this.fragment = doubtFragment;
  }

  @Override
  public void run() {
    if (!fragment.remarkSeeking) {
      fragment.remarkAudioPosition += 100;
      fragment.remarkSeekBar.setProgress(fragment.remarkAudioPosition);
    }
  }

}
