package se.dravavia.tesapp;

import android.content.Context;

public final class AnalyticsFactory implements a.a.b_2 {
  private final javax.a.a_2<Context> contextProvider;

  public AnalyticsFactory(javax.a.a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    return new AnalyticsTracker(contextProvider.get());
  }
}
