/*
 * Holds the ministry catalogue. Each ministry holder class nests a Departments enum that
 * implements Price, and some also nest a Build enum of buildings. Two static lookups turn stored
 * strings back into constants. buildFromString searches the six Build enums in a fixed order.
 * departmentFromString uses a Ministries constant to pick which Departments enum parses the name.
 * Department names such as MATERIAL repeat across ministries, so the ministry is needed to resolve
 * them, while the shown Build names are all distinct.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Price;

public class MinistriesType {
	
	/**
	 * Tries the Health, Sport, Science, Education, Police and HouseCommunal Build enums in turn
	 * and returns the first match, or null when none matches. For example, "SCHOOL" fails the
	 * first three and resolves to Education.Build.SCHOOL. Only IllegalArgumentException is caught,
	 * so a null name raises NullPointerException from the first valueOf. If the same name were
	 * added to two Build enums, the earlier one in this order would win.
	 */
	public static Enum buildFromString(String name) {
		try {
			return Health.Build.valueOf(name);
		} catch (IllegalArgumentException ex1) {
		}
		try {
			return Sport.Build.valueOf(name);
		} catch (IllegalArgumentException ex2) {
		}
		try {
			return Science.Build.valueOf(name);
		} catch (IllegalArgumentException ex3) {
		}
		try {
			return Education.Build.valueOf(name);
		} catch (IllegalArgumentException ex4) {
		}
		try {
			return Police.Build.valueOf(name);
		} catch (IllegalArgumentException ex5) {
		}
		try {
			return HouseCommunal.Build.valueOf(name);
		} catch (IllegalArgumentException ex6) {
		}
		return null;
	}
	
	/**
	 * Parses the name with the Departments enum of the given ministry, so the same text maps to
	 * different constants and prices: MATERIAL gives 150 under DEFENCE but 75 under HEALTH. Unlike
	 * buildFromString, nothing is caught here. An unknown name throws IllegalArgumentException,
	 * and a null ministry throws NullPointerException at the switch.
	 */
	public static Price departmentFromString(Ministries ministry, String name) {
		switch (ministry) {
			case HEALTH:
				return Health.Departments.valueOf(name);
			case EDUCATION:
				return Education.Departments.valueOf(name);
			case FOREIGN:
				return Foreign.Departments.valueOf(name);
			case CULTURE:
				return Culture.Departments.valueOf(name);
			case SCIENCE:
				return Science.Departments.valueOf(name);
			case POLICE:
				return Police.Departments.valueOf(name);
			case DEFENCE:
				return Defence.Departments.valueOf(name);
			case SPORT:
				return Sport.Departments.valueOf(name);
			case ENVIRONMENT:
				return Environment.Departments.valueOf(name);
			// HouseCommunal.Departments declares no constants, so this branch throws
			// IllegalArgumentException for every name.
			case HOUSE_COMMUNAL:
				return HouseCommunal.Departments.valueOf(name);
			case DISASTERS:
				return Disasters.Departments.valueOf(name);
			default:
				return new Price() {
				};
		}
	}
	
	public static class Disasters {
	
		/**
		 * Every disaster department costs the same flat 20, with no per-constant price.
		 */
		public enum Departments implements Price {
			FLOODS, DROUGHT, EARTHQUAKES, TSUNAMI, VOLCANIC_ERUPTIONS, FOREST_FIRES;
			
			@Override
			public int getPrice() {
				return 20;
			}
		}
	}
	
	public static class Health {
	
		public enum Build {
			AMBULATORY, SOCIAL_CENTER, HOSPITAL
		}
		
		/**
		 * Each constant passes its cost to the constructor, and getPrice returns it unchanged.
		 * Education, Environment, Culture, Foreign, Police, Defence and Science follow the same
		 * pattern.
		 */
		public enum Departments implements Price {
			POLYCLINICS (80), HOSPITALS (100), SANATORIUMS (40), VACCINES (20), FREE_MEDICINES (80), EQUIPMENT (50), MATERIAL (75);
			
			private int price;
			
			Departments(int price) {
				this.price = price;
			}
			
			@Override
			public int getPrice() {
				return price;
			}
		}
	}

	public static class Education {
	
		public enum Build {
			NURSERY_SCHOOL, SCHOOL, UNIVERSITY
		}
		
		public enum Departments implements Price {
			PRESCHOOL (50), ELEMENTARY (100), SECONDARY (125), HIGHER (80), SCHOLARSHIPS (75), TUTORIALS (25), MATERIAL (100);
			
			private int price;
			
			Departments(int price) {
				this.price = price;
			}
			
			@Override
			public int getPrice() {
				return price;
			}
		}
	}
	
	public static class Sport {
	
		public enum Build {
			RINK, SWIMMING_POOL, STADIUM
		}
		
		/**
		 * Every sport shares a flat price of 10, as Disasters does with 20.
		 */
		public enum Departments implements Price {
			 BADMINTON,
	         BASKETBALL,
	         BASEBALL,
	         BOXING,
	         CYCLING,
	         WATER_POLO,
	         ACADEMIC_ROWING,
	         JUDO,
	         HORSEBACK_RIDING,
	         ATHLETICS,
	         SAILING,
	         SWIMMING,
	         DIVING,
	         ARCHERY,
	         TENNIS,
	         TABLE_TENNIS,
	         WEIGHTLIFTING,
	         FENCING,
	         FIGURE_SKATING,
	         FOOTBALL,
	         HOCKEY;

			@Override
			public int getPrice() {
				return 10;
			}
		}
	}
	
	public static class Environment {
		
		public enum Departments implements Price {
			FAUNA_PROTECTION (15), FLORA_PROTECTION (15), WATER_TREATMENT (20);
			private int price;
			
			Departments(int price) {
				this.price = price;
			}
			
			@Override
			public int getPrice() {
				return price;
			}
		}
	}
	
	public static class HouseCommunal {
	
		public enum Build {
			DISREPAIR_HOUSE, HOUSE, APARTMENT_HOUSE
		}
		
		public enum Departments implements Price {
			;
		}
	}

	/**
	 * Has one constant per ministry holder class, and departmentFromString has a case for each of
	 * the eleven.
	 */
	public enum Ministries {
		HEALTH, EDUCATION, FOREIGN, CULTURE, SCIENCE, POLICE, DEFENCE, SPORT, ENVIRONMENT, HOUSE_COMMUNAL, DISASTERS
	}

	public static class Culture {
	
		public enum Departments implements Price {
			THEATRES (20), LIBRARIES (15), MUSEUMS (15), MASS_MEDIA (15), PUBLISHING (10), PARKS (10), GALLERIES (15), MATERIAL (25);
			
			private int price;
			
			Departments(int price) {
				this.price = price;
			}
			
			@Override
			public int getPrice() {
				return price;
			}
		}
	}
	
	public static class Foreign {
	
		public enum Departments implements Price {
			FOREIGN (30), REPRESENTATIVE (30), INTERNATIONAL_ACTIVITY (25), RELATIONS (5), IMMIGRATION (20), CITIZEN_PROTECTION (20), MATERIAL (50);
			
			private int price;
			
			Departments(int price) {
				this.price = price;
			}
			
			@Override
			public int getPrice() {
				return price;
			}
		}
	}
	
	public static class Police {
	
		/**
		 * Unlike Departments, Statistic carries no price.
		 */
		public enum Statistic {
			CRIMES_PER_100, HOOLIGANISM, FRAUD, CARJACKING, THEFT, PREMEDITATED_MURDER, KIDNAPPING, ROAD_ACCIDENTS
		}
		
		public enum Build {
			POLICE_DEPARTMENT, POLICE_ACADEMY
		}
		
		public enum Departments implements Price {
			CRIMINAL				(30),
			PATROL                  (30),
			SPECIAL                 (25),
			PRESIDENTIAL            (15),
			MATERIAL                (50),
			;
			
			private int price;
			
			Departments(int price) {
				this.price = price;
			}
			
			@Override
			public int getPrice() {
				return price;
			}
		}
	}
	
	public static class Defence {
		public enum Departments implements Price {
			MANAGEMENT					(100),
			GROUND_FORCES               (200),
			ANTI_AIRCRAFT               (100),
			TROOPS                      (80),
			AVIATION                    (110),
			NAVY                        (150),
			ROCKET                      (75),
			SPECIAL_OPERATIONS_FORCES   (50),
			INTELLIGENCE                (55),
			CONNECTION                  (65),
			ENGINEERING                 (50),
			ENVIRONMENTAL               (40),
			ARMAMENT                    (300),
			MATERIAL                    (150);

			private int price;

			Departments(int price) {
				this.price = price;
			}

			@Override
			public int getPrice() {
				return price;
			}
		}
	}
	
	public static class Science {
		public enum Build {
			LABORATORY, RESEARCH_UNIVERSITY, RESEARCH_CENTER
		}
		
		/**
		 * All research departments cost 50 except MATERIAL, which costs 100.
		 */
		public enum Departments implements Price {
			POWER		(50),
			FUEL		(50),
			FERROUS 	(50),
			NON_FERROUS (50),
			CHEMICAL	(50),
			MECHANICAL	(50),
			PULP_AND_PAPER(50),
			LIGHT		(50),
			FOOD		(50),
			MILITARY	(50),
			MATERIAL	(100);
			private int price;

			Departments(int price) {
				this.price = price;
			}

			@Override
			public int getPrice() {
				return price;
			}
		}
	}
}
