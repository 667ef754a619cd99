/*
 * Handles the end of the configuration test started by ApplyConfigTask by showing a completion
 * toast; the task reference is stored but not read.
 */
package com.teltalia.padtool.widget;

import com.teltalia.padtool.util.AppUtil;

final class TestDoneCallback implements ConfigTester.Callback {
  private final ApplyConfigTask task;

  public TestDoneCallback(ApplyConfigTask task) {
    super();
    this.task = task;
  }

  @Override
  public final void onComplete() {
    AppUtil.showToast("使用配置测试完成！");
  }
}
