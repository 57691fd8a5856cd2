/*
 * A stateless predicate, shared through INSTANCE, that passes a LinkAddress only when its address
 * is IPv4. Filtering a link's addresses with it drops every IPv6 address.
 */
package app.status;

import android.net.LinkAddress;

import java.net.Inet4Address;
import java.util.function.Predicate;

/**
 * Keeps the IPv4 link address, as every other branch of AdTracker.getIpAddress() does.
 */
public final class AddressFilters implements Predicate<LinkAddress> {

	public static final AddressFilters INSTANCE = new AddressFilters();

	@Override
	public boolean test(LinkAddress linkAddress) {
		return linkAddress.getAddress() instanceof Inet4Address;
	}
}
