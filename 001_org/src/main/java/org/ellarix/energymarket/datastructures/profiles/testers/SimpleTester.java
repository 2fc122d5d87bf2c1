/*
 * Builds three member profiles whose values differ by a fixed offset and attaches each to an
 * initially empty group profile. It then applies one large update to each member, printing the
 * members and the group after every step, and finally wraps all four in ProfileImage to save under
 * data at 500 by 500 pixels.
 */
package org.ellarix.energymarket.datastructures.profiles.testers;

import java.io.IOException;
import java.math.BigDecimal;

import org.ellarix.energymarket.datastructures.profiles.IGroupProfile;
import org.ellarix.energymarket.datastructures.profiles.Profile;
import org.ellarix.energymarket.datastructures.profiles.SimpleGroupProfile;
import org.ellarix.energymarket.datastructures.profiles.SimpleProfile;
import org.ellarix.energymarket.datastructures.profiles.utils.ProfileImage;

public class SimpleTester {

	public static void main(String[] args) throws IOException {

		// makeProfile fills rows 0 to weeks * days - 1, here 0 to 7, each with intervals slots.
		int days = 2;
		int intervals = 2;
		int weeks = 4;

		double offset = 0.0;

		IGroupProfile<Integer, String> p1 = new SimpleGroupProfile<Integer, String>(
				makeProfile(1, days, intervals, weeks, offset));

		System.out.println(p1.toString());

		// Offset 1 shifts every value of p2 up by one, so its first week holds 2 where p1 holds 1.
		IGroupProfile<Integer, String> p2 = new SimpleGroupProfile<Integer, String>(
				makeProfile(2, days, intervals, weeks, offset + 1));

		System.out.println(p2.toString());

		IGroupProfile<Integer, String> p3 = new SimpleGroupProfile<Integer, String>(
				makeProfile(3, days, intervals, weeks, offset + 2));

		System.out.println(p3.toString());

		IGroupProfile<Integer, String> g = new SimpleGroupProfile<Integer, String>(
				new SimpleProfile<Integer, String>(0, days, intervals));

		System.out.println(g.toString());

		// g is printed after each attachment to show what joining a member changes in the group.
		p1.setUpGroupProfile(g);

		System.out.println(g.toString());

		p2.setUpGroupProfile(g);

		System.out.println(g.toString());

		p3.setUpGroupProfile(g);

		System.out.println(g.toString());

		// Row weeks * days, here 8, is one past the rows makeProfile filled, so each member gets a
		// fresh row at slot 0.
		p1.update(weeks * days, 0, new BigDecimal(1000));

		System.out.println("-----------------------------");

		System.out.println(p1.toString());
		System.out.println(g.toString());

		p2.update(weeks * days, 0, new BigDecimal(150));

		System.out.println("-----------------------------");

		System.out.println(p2.toString());
		System.out.println(g.toString());

		p3.update(weeks * days, 0, new BigDecimal(50));

		System.out.println("-----------------------------");

		System.out.println(p3.toString());
		System.out.println(g.toString());

		ProfileImage<Integer, String> i1 = new ProfileImage<Integer, String>(p1);
		ProfileImage<Integer, String> i2 = new ProfileImage<Integer, String>(p2);
		ProfileImage<Integer, String> i3 = new ProfileImage<Integer, String>(p3);
		ProfileImage<Integer, String> i4 = new ProfileImage<Integer, String>(g);

		i1.saveToFile("data", "profileImage1", 500, 500);
		i2.saveToFile("data", "profileImage2", 500, 500);
		i3.saveToFile("data", "profileImage3", 500, 500);
		i4.saveToFile("data", "profileImage4", 500, 500);

	}

	public static Profile<Integer, String> makeProfile(int key, int days,
			int intervals, int weeks, double offset) {
		Profile<Integer, String> p = new SimpleProfile<Integer, String>(key,
				days, intervals);

		for (int i = 0; i < weeks; i++) {
			for (int j = 0; j < days; j++) {
				for (int k = 0; k < intervals; k++) {
					// Each slot gets 1 + week + offset; with days 2 and offset 0, week 3 day 1
					// lands in row 7 with value 4.
					p.update(i * days + j, k, new BigDecimal(1 + i + offset));
				}
			}
		}
		return p;
	}

}
