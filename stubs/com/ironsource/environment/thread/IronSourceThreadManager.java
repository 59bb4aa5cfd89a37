// Stand-in for the IronSource ad SDK's thread manager (not served).
package com.ironsource.environment.thread;

import java.util.concurrent.CountDownLatch;

public class IronSourceThreadManager {
   public static void c(CountDownLatch latch) {
      latch.countDown();
   }
}
