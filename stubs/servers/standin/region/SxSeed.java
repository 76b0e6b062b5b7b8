/*
 * Stand-in for the region server: the seed part of service opening, plans and usage ("sx" in
 * seed.json, read by OrderEndpoints): the area tree of the school search, the plans on offer, the
 * plans each account has ordered with its monthly usage, and the orders taken at a shop that wait
 * for activation by phone.
 */
package standin.region;

import java.util.ArrayList;
import java.util.List;

public final class SxSeed {

	public List<Area> provinces = new ArrayList<Area>();
	public List<Meal> meals = new ArrayList<Meal>();
	public List<Subscription> subscriptions = new ArrayList<Subscription>();
	public List<HallsOrder> hallsOrders = new ArrayList<HallsOrder>();

	/** A province, city or county (ids are region codes such as 140000, 140100, 140105). */
	public static final class Area {
		public String id;
		public String name;
		public List<Area> children = new ArrayList<Area>();
	}

	/** A plan (套餐). */
	public static final class Meal {
		public int serviceId;
		public String name;
		/** yuan per month */
		public int price;
		/** the number to text for ordering */
		public String registerCode;
		/** the product code an appointment names (bossProduct) */
		public String serviceCode;
		/** SmsType values of the services the plan holds */
		public List<Integer> serviceTypes = new ArrayList<Integer>();
		/** family call minutes a month */
		public int familyMinutes;
	}

	/** The plans an account has ordered. */
	public static final class Subscription {
		public String accountId;
		public List<Integer> serviceIds = new ArrayList<Integer>();
		/** FamilyGroupEnum: 1 ordered, 2 not ordered */
		public int familyGroup = 2;
		public List<Usage> usage = new ArrayList<Usage>();
	}

	/** Use in one month, counted back from the current month (0 = this month). */
	public static final class Usage {
		public int monthsAgo;
		public int etohSms;
		public int safeSms;
		public int familyMinutesUsed;
	}

	/** An order taken at a shop for a phone, waiting to be activated. */
	public static final class HallsOrder {
		public String id;
		public String phone;
		public int serviceId;
		/** classes of the school the order may go to; empty when the plan needs none */
		public List<String> classIds = new ArrayList<String>();
		public boolean cp;
	}

	public Meal mealById(int serviceId) {
		for (Meal m : meals) {
			if (m.serviceId == serviceId) {
				return m;
			}
		}
		return null;
	}

	public Meal mealByCode(String serviceCode) {
		for (Meal m : meals) {
			if (m.serviceCode.equals(serviceCode)) {
				return m;
			}
		}
		return null;
	}

	public Subscription subscriptionOf(String accountId) {
		for (Subscription s : subscriptions) {
			if (s.accountId.equals(accountId)) {
				return s;
			}
		}
		return null;
	}
}
