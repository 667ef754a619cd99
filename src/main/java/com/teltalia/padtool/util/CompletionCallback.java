/*
 * Shows a fixed completion message to the user when the configuration tester reports that its test
 * has finished.
 */
package com.teltalia.padtool.util;

import com.teltalia.padtool.widget.ConfigTester;

final class CompletionCallback implements ConfigTester.Callback {
   final ConfigTestRunner runner;

   CompletionCallback(ConfigTestRunner runner) {
      this.runner = runner;
   }

   @Override
   public final void onComplete() {
      AppUtil.showMessage("配置测试完成！");
   }
}
