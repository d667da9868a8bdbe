/*
 * Dagger factory shared as one static instance, though each get() still creates a new MainHandler.
 */
package se.dravavia.tesapp.util;

import dagger.internal.Factory;

@SuppressWarnings({"unchecked", "JavaDoc"})
public final class MainHandlerProvider implements
		Factory<MainHandler> {
	private static final MainHandlerProvider INSTANCE = new MainHandlerProvider();

	public static Factory<MainHandler> getProvider(
	) {
		return INSTANCE;
	}

	@Override
	public MainHandler get() {
		return new MainHandler();
	}
}
