/*
 * Records, in collections the caller passes in, which application classes carry injection points
 * and which types can be bound. The field method adds each class's field names under the
 * roboguice.inject.InjectView annotation. The constructor method adds constructor entries under
 * com.google.inject.Inject. Two further methods add class names and bindable type names to flat
 * sets. The methods do not call each other and keep no state, so they may run in any order. Each
 * one only adds to what it is given, and the same fixed names come out on every call. The one
 * exception is the pair of FragmentManager entries, which depend on two FragmentUtil flags read at
 * call time.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Implementations for AnnotationDatabase
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase 
{

	/* (non-Javadoc)
	 * @see com.google.inject.AnnotationDatabase#fillAnnotationClassesAndFieldsNames(java.util.HashMap)
	 */
	public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet)
	{
		// Holds the fully qualified annotation name, used as the key into the outer map the caller
		// supplies.
		String 			injectClassName;
		// Inner map for one annotation. It maps a fully qualified class name to the names of that
		// class's annotated fields.
		Map<String, Set<String>> 	mapClassWithInjectionNameToFieldSet;
		// Reassigned to a new set before each class's names are added. No set object is ever
		// shared between two classes.
		Set<String>				fieldSet ;
		
		// The key is compared as an exact string. A change in spelling or package would put these
		// entries under a different key and leave the real annotation's entry unfilled.
		injectClassName = "roboguice.inject.InjectView";
		// Looks up any inner map already stored for this annotation, so these entries merge into
		// it instead of replacing what the caller already has.
		mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(injectClassName);
		// A null result means the caller's map has no entry for this annotation yet. A new inner
		// map is created and stored first, so every put below lands in the map the caller holds.
		if (mapClassWithInjectionNameToFieldSet == null) {
			mapClassWithInjectionNameToFieldSet = new HashMap();
			// Registering the new map before filling it is enough, because the outer map keeps
			// this same object. The later puts show through it without a second put into the outer
			// map.
			mapAnnotationToMapClassWithInjectionNameToFieldSet.put(injectClassName, mapClassWithInjectionNameToFieldSet);
		}
		// A new set for each class. If one set were reused after its put, later adds would also
		// show up in every class already stored with that set.
		fieldSet = new HashSet();
		// HashSet keeps no order and ignores repeated adds, so the order of these lines has no
		// effect on the result.
		fieldSet.add("mLlDate");
		fieldSet.add("mTxtvStart");
		fieldSet.add("mLlImage");
		fieldSet.add("mTxtvDay");
		fieldSet.add("mTxtvTop");
		fieldSet.add("mRlContainer");
		fieldSet.add("mTxtvBottom");
		fieldSet.add("mTxtvMonth");
		fieldSet.add("mTxtvYear");
		// Keyed by the class's fully qualified name. HashMap.put replaces any set already stored
		// under the same name, so all of a class's fields must go into a single set.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.RememberDayFragment", fieldSet);
		// The set stored for the previous class is left as it is. From here on, the variable only
		// refers to the next class's set.
		fieldSet = new HashSet();
		fieldSet.add("mImgvOtherThick");
		fieldSet.add("mListView");
		fieldSet.add("mRlFridge");
		fieldSet.add("mRlDrinks");
		fieldSet.add("mRlWheat");
		fieldSet.add("mImgvWheatThick");
		fieldSet.add("mImgvDrinksThick");
		fieldSet.add("mImgvMeatThick");
		fieldSet.add("mImgvFruitsThick");
		fieldSet.add("mTxtvMain");
		fieldSet.add("mRlOthers");
		fieldSet.add("mLlCategories");
		fieldSet.add("mRlFruits");
		fieldSet.add("mRlMeat");
		fieldSet.add("mRlDairy");
		fieldSet.add("mImgvFridgeThick");
		fieldSet.add("mImgvDairyThick");
		fieldSet.add("mImgvMain");
		// Eighteen field names are stored for this class, one for each add from the new set above
		// down to this put.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.ShoppingListFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mEdtEmail");
		fieldSet.add("mTxtvInfo");
		fieldSet.add("mLlSend");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.ForgotPasswordFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mRlLogOut");
		fieldSet.add("mRlChangePassword");
		fieldSet.add("mTxtvEmail");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.SettingsAccountFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mTxtvContent");
		fieldSet.add("mImageView");
		fieldSet.add("mTxtvTitle");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.IntroFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mTxtvTitle");
		fieldSet.add("mTxtvDescription");
		fieldSet.add("mImgvDrawable");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.GuideFragment", fieldSet);
		// Several names in this set, such as mLlDashboard and mTxtvDashboard, also appear in
		// another class's set further down. Because each class has its own set, those repeats
		// never collide.
		fieldSet = new HashSet();
		fieldSet.add("mLlProfile");
		fieldSet.add("mTxtvMeal");
		fieldSet.add("mLlDashboard");
		fieldSet.add("mTxtvShoppingList");
		fieldSet.add("mLlShoppingList");
		fieldSet.add("mTxtvProfile");
		fieldSet.add("mTxtvDashboard");
		fieldSet.add("mLlMeal");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.GuideListFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mTxtvWeekValue");
		fieldSet.add("mTxtvWeekendValue");
		fieldSet.add("mImgvWeekMinus");
		fieldSet.add("mImgvWeekendPlus");
		fieldSet.add("mImgvWeekPlus");
		fieldSet.add("mImgvWeekendMinus");
		fieldSet.add("mSbWeek");
		fieldSet.add("mSbWeekend");
		// Eight names for this class. A later set for another class holds these same eight plus
		// mTxtvTitle and mLlNext.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.SettingsWakeUpFragment", fieldSet);
		fieldSet = new HashSet();
		// One field name is enough for an entry. An empty set would still have added the class's
		// key.
		fieldSet.add("mGridView");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.CalendarMonthFragment", fieldSet);
		fieldSet = new HashSet();
		// The same field name listed for a different class. The inner map is keyed by class, so
		// the two entries stay separate.
		fieldSet.add("mGridView");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.CalendarYearFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mFlContainer");
		fieldSet.add("mToolbar");
		// Activities and fragments share one inner map. Only the fully qualified class name tells
		// their entries apart.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.activities.RoboEventToolbarActivity", fieldSet);
		fieldSet = new HashSet();
		// mTxtvTitle is listed for many classes in this method. Each listing belongs only to the
		// set of the class whose put follows it.
		fieldSet.add("mTxtvTitle");
		fieldSet.add("mTxtvInfo");
		fieldSet.add("mLlDays");
		fieldSet.add("mRlPeople");
		fieldSet.add("mTxtvPeople");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.NewShoppingListFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mTxtvGotAccount");
		fieldSet.add("mViewIndicator");
		fieldSet.add("mPager");
		fieldSet.add("mLlRegister");
		fieldSet.add("mLlLogin");
		fieldSet.add("mFlContainer");
		fieldSet.add("mRlSplash");
		fieldSet.add("mRlContent");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.activities.IntroActivity", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mImgvMealImage");
		fieldSet.add("mRlImage");
		fieldSet.add("mTxtvDesc");
		// mImgvMealImage and mRlImage also appear in a later class's set. Each class still gets
		// its own set object.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.activities.WorkoutActivity", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mTxtvBmiTitle");
		fieldSet.add("mTxtvTargetMax");
		fieldSet.add("mTxtvCurrentWeightSwitch");
		fieldSet.add("mTxtvBmiValue");
		fieldSet.add("mTxtvBmiSummary");
		fieldSet.add("mTxtvTargetMin");
		fieldSet.add("mHsvProgressBar");
		fieldSet.add("mTxtvTargetTitle");
		fieldSet.add("mImgvTargetIndicator");
		fieldSet.add("mLpvWeight");
		fieldSet.add("mPbPlot");
		fieldSet.add("mImgvBmiIndicator");
		fieldSet.add("mTxtvWeightSummary");
		fieldSet.add("mTxtvWeightTitle");
		fieldSet.add("mImgvBmiBg");
		fieldSet.add("mTxtvCurrentWeightTitle");
		fieldSet.add("mImgvTargetBg");
		fieldSet.add("mTxtvTargetSwitch");
		// Eighteen names for this class, the same count as the eighteen stored for
		// ShoppingListFragment above.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.ProfileWeightFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mLlLogin");
		fieldSet.add("mEdtMail");
		fieldSet.add("mImgvPasswordVisibility");
		fieldSet.add("mTxtvOr");
		fieldSet.add("mRlFacebook");
		fieldSet.add("mRlGoogle");
		fieldSet.add("mEdtPassword");
		fieldSet.add("mTxtvForgot");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.LoginFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mListView");
		fieldSet.add("mImgvActiveBg");
		fieldSet.add("mLlFenrolix");
		fieldSet.add("mRlActiveContainer");
		fieldSet.add("mImgvRegularTick");
		fieldSet.add("mImgvDietLocked");
		fieldSet.add("mRlDietContainer");
		fieldSet.add("mLlSaddie");
		fieldSet.add("mImgvDietBg");
		fieldSet.add("mRlRegularContainer");
		fieldSet.add("mImgvRegularBg");
		fieldSet.add("mImgvDietTick");
		fieldSet.add("mImgvActiveTick");
		// Many of these thirteen names come back in the DashboardFragment set further down. That
		// set holds its own copies, so editing one class's list does not change the other.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.CalendarDayFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mLlContainer");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.MealIngredientsFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mEdtMeal");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.OwnMealFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mSlidingTabLayout");
		fieldSet.add("mLlContainer");
		fieldSet.add("mProgressBar");
		fieldSet.add("mViewPager");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.ProfileFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mLlExtend1");
		fieldSet.add("mLlExtend2");
		fieldSet.add("mTxtvInfo");
		fieldSet.add("mLlOptions");
		fieldSet.add("mSvContent");
		fieldSet.add("mLlScrollDown");
		fieldSet.add("mImgvTop");
		// The digits in mLlExtend1 and mLlExtend2 are part of the stored strings. They are matched
		// character for character like any other name.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.SettingsSubscriptionFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mImgvPieChart");
		fieldSet.add("mPbDiet");
		fieldSet.add("mTxtvAge");
		fieldSet.add("mTxtvHeight");
		fieldSet.add("mTxtvFats");
		fieldSet.add("mImgvSex");
		fieldSet.add("mTxtvCarbohydrates");
		fieldSet.add("mImgvAvatarEdit");
		fieldSet.add("mTxtvCaloriesTitle");
		fieldSet.add("mTxtvCaloriesValue");
		fieldSet.add("mTxtvName");
		fieldSet.add("mTxtvSex");
		fieldSet.add("mTxtvProteins");
		fieldSet.add("mImgvAvatar");
		fieldSet.add("mTxtvDietSwitch");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.ProfileInfoFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mRbThird");
		fieldSet.add("mTxtvTitle");
		fieldSet.add("mLlWrist");
		fieldSet.add("mLlBody");
		fieldSet.add("mTxtvWristInfo");
		fieldSet.add("mHsvWrist");
		fieldSet.add("mTxtvFormInfo");
		fieldSet.add("mLlNext");
		fieldSet.add("mTxtvBodyInfo");
		fieldSet.add("mRbFirst");
		fieldSet.add("mRbSecond");
		fieldSet.add("mHsvBody");
		fieldSet.add("mTxtvWristType");
		fieldSet.add("mTxtvBodyType");
		fieldSet.add("mTxtvFormTitle");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.RegisterFigureFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mTxtvWeekValue");
		fieldSet.add("mTxtvTitle");
		fieldSet.add("mTxtvWeekendValue");
		fieldSet.add("mImgvWeekMinus");
		fieldSet.add("mImgvWeekendPlus");
		fieldSet.add("mImgvWeekPlus");
		fieldSet.add("mImgvWeekendMinus");
		fieldSet.add("mSbWeek");
		fieldSet.add("mSbWeekend");
		fieldSet.add("mLlNext");
		// This class's ten names: the eight from SettingsWakeUpFragment's set, plus mTxtvTitle and
		// mLlNext.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.RegisterWakeUpFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mTxtvLoins");
		fieldSet.add("mTxtvArm");
		fieldSet.add("mImgvBody");
		fieldSet.add("mTxtvThigh");
		fieldSet.add("mTxtvArmThorax");
		fieldSet.add("mPbArm");
		fieldSet.add("mPbThigh");
		fieldSet.add("mLinePlotArm");
		fieldSet.add("mLlAddArm");
		fieldSet.add("mLinePlotLoins");
		fieldSet.add("mLlAddLoins");
		fieldSet.add("mLinePlotThigh");
		fieldSet.add("mPbLoins");
		fieldSet.add("mLlAddThigh");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.ProfileCreasesFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mEdtSecond");
		fieldSet.add("mEdtFirst");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.ChangePasswordFragment", fieldSet);
		fieldSet = new HashSet();
		// Names such as mRl10 and mRl0 are plain strings. The digits carry no numeric meaning in
		// this map.
		fieldSet.add("mRl10");
		fieldSet.add("mRl30");
		fieldSet.add("mSwitch");
		fieldSet.add("mRl60");
		fieldSet.add("mSLunch");
		fieldSet.add("mRlNo");
		fieldSet.add("mSAfternoonSnack");
		fieldSet.add("mSDinner");
		fieldSet.add("mSWorkout");
		fieldSet.add("mSAppetizer");
		fieldSet.add("mSBrunch");
		fieldSet.add("mTxtvDescription");
		fieldSet.add("mLlCustomOptions");
		fieldSet.add("mRl0");
		fieldSet.add("mSBreakfast");
		fieldSet.add("mLlStandardOptions");
		// Sixteen names for this class, one for each add since the new set above.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.SettingsNotificationFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mListView");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.SettingsListFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mImgvMealImage");
		fieldSet.add("mTxtvKcal");
		fieldSet.add("mLlContainer");
		fieldSet.add("mRlImage");
		fieldSet.add("mTxtvTime");
		fieldSet.add("mImgvDifficulty");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.MealInformationFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mTxtvTitle");
		fieldSet.add("mImgvWeightMinus");
		fieldSet.add("mTxtvHeightImperial");
		fieldSet.add("mTxtvMale");
		fieldSet.add("mSbHeight");
		fieldSet.add("mTxtvWeightImperial");
		fieldSet.add("mSbWeight");
		fieldSet.add("mLlFemale");
		fieldSet.add("mTxtvAgeValue");
		fieldSet.add("mImgvAgeMinus");
		fieldSet.add("mLlNext");
		fieldSet.add("mTxtvWeightMetric");
		fieldSet.add("mTxtvWeightValue");
		fieldSet.add("mTxtvHeightMetric");
		fieldSet.add("mTxtvFemale");
		fieldSet.add("mLlMale");
		fieldSet.add("mImgvAgePlus");
		fieldSet.add("mImgvWeightPlus");
		fieldSet.add("mTxtvHeightValue");
		fieldSet.add("mImgvHeightPlus");
		fieldSet.add("mSbAge");
		fieldSet.add("mImgvHeightMinus");
		// Twenty-two names, the third largest set in this method.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.RegisterInfoFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mTxtvWeight");
		fieldSet.add("mImgvPlus");
		fieldSet.add("mTxtvTitle");
		fieldSet.add("mImgvMinus");
		fieldSet.add("mRgDiet");
		fieldSet.add("mSbTarget");
		fieldSet.add("mLlDiet");
		fieldSet.add("mTxtvOr");
		fieldSet.add("mTxtvTime");
		fieldSet.add("mLlEmail");
		fieldSet.add("mRlFacebook");
		fieldSet.add("mRlGoogle");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.RegisterTargetFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mRlMealsImperial");
		fieldSet.add("mRlMeasurementsImperial");
		fieldSet.add("mRlMealsMetric");
		fieldSet.add("mRlMeasurementsMetric");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.SettingsUnitsFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mImgvPrevious");
		fieldSet.add("mImgvNext");
		fieldSet.add("mViewPager");
		fieldSet.add("mTxtvMonth");
		fieldSet.add("mLlDays");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.CalendarFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mSlidingTabLayout");
		fieldSet.add("mViewPager");
		// Listed under its own class name. Its two names also appear in the HelpActivity set below
		// as separate copies.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.activities.MealActivity", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mTxtvDesc4");
		fieldSet.add("mTxtvDesc3");
		fieldSet.add("mTxtvDesc2");
		fieldSet.add("mTxtvDesc1");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.HelpCrystalsFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mTxtvNext");
		fieldSet.add("mTxtvTitle");
		fieldSet.add("mTxtvBack");
		fieldSet.add("mTxtvSkip");
		fieldSet.add("mRlContainer");
		fieldSet.add("mViewPager");
		fieldSet.add("mVIndicator");
		fieldSet.add("mLlCircles");
		// mVIndicator and mViewIndicator are different strings. Each is stored exactly as written,
		// under its own class.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.activities.GuideActivity", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mSlidingTabLayout");
		fieldSet.add("mViewPager");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.activities.HelpActivity", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mLlContainer");
		fieldSet.add("mTxtvNoRecipe");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.MealPreparationFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mEdtText");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.FeedbackFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mTxtvLoins");
		fieldSet.add("mLinePlotWaist");
		fieldSet.add("mTxtvWaist");
		fieldSet.add("mLinePlotLoins");
		fieldSet.add("mImgvBody");
		fieldSet.add("mPbWaist");
		fieldSet.add("mLlAddWaist");
		fieldSet.add("mLlAddLoins");
		fieldSet.add("mPbLoins");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.ProfileCircumferencesFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mRlEnglish");
		fieldSet.add("mRlPolish");
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.SettingsLanguageFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mTxtvOk");
		fieldSet.add("mTxtvTitle");
		fieldSet.add("mEdtMail");
		fieldSet.add("mEdtName");
		fieldSet.add("mImgvPasswordVisibility");
		fieldSet.add("mRlTick");
		fieldSet.add("mLlJoin");
		fieldSet.add("mEdtPassword");
		fieldSet.add("mTxtvPasswordInfo");
		// mEdtMail and mImgvPasswordVisibility also appear in an earlier class's set. Here they
		// belong only to this class's entry.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.RegisterEmailFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mImgvTargetDiet");
		fieldSet.add("mSvDrawer");
		fieldSet.add("mLlDashboard");
		fieldSet.add("mRlSettings");
		fieldSet.add("mTxtvDrawerDay");
		fieldSet.add("mTxtvDashboard");
		fieldSet.add("mImgvTargetRegular");
		fieldSet.add("mRlGuideline");
		fieldSet.add("mTxtvDrawerPremiumInfo");
		fieldSet.add("mLlDrawerPremiumBtn");
		fieldSet.add("mImgvTargetActive");
		fieldSet.add("mRlShoppingList");
		fieldSet.add("mImgvProfileIcon");
		fieldSet.add("mRlProfile");
		fieldSet.add("mTxtvDrawerPremiumTitle");
		fieldSet.add("mImgvDietLock");
		fieldSet.add("mDrawerLayout");
		fieldSet.add("mRlFeedback");
		fieldSet.add("mTxtvDrawerMeal");
		fieldSet.add("mTxtvName");
		fieldSet.add("mRlCalendar");
		fieldSet.add("mRlDiet");
		fieldSet.add("mImgvListLock");
		fieldSet.add("mLlDrawerPremium");
		// Twenty-four names, the largest set this method stores.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.activities.MainActivity", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mListView");
		fieldSet.add("mImgvActiveBg");
		fieldSet.add("mLlFenrolix");
		fieldSet.add("mTxtvDay4");
		fieldSet.add("mTxtvDay3");
		fieldSet.add("mRlActiveContainer");
		fieldSet.add("mTxtvDay2");
		fieldSet.add("mTxtvDay1");
		fieldSet.add("mLlCrystals");
		fieldSet.add("mRlContent");
		fieldSet.add("mTxtvDay7");
		fieldSet.add("mImgvDietLocked");
		fieldSet.add("mImgvRegularTick");
		fieldSet.add("mTxtvDay6");
		fieldSet.add("mImgvCircle");
		fieldSet.add("mTxtvDay5");
		fieldSet.add("mRlDietContainer");
		fieldSet.add("mLlSaddie");
		fieldSet.add("mImgvDietBg");
		fieldSet.add("mRlRegularContainer");
		fieldSet.add("mImgvRegularBg");
		fieldSet.add("mImgvDietTick");
		fieldSet.add("mImgvActiveTick");
		// Twenty-three names, one fewer than the MainActivity set just above.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.DashboardFragment", fieldSet);
		fieldSet = new HashSet();
		fieldSet.add("mTxtv1");
		fieldSet.add("mTxtv2");
		fieldSet.add("mTxtv3");
		fieldSet.add("mTxtv4");
		fieldSet.add("mTxtv5");
		fieldSet.add("mTxtv6");
		fieldSet.add("mTxtv7");
		fieldSet.add("mTxtv8");
		fieldSet.add("mTxtv10");
		// mTxtv10 is added before mTxtv9. With no order in a HashSet, this makes no difference.
		fieldSet.add("mTxtv9");
		// The last put. After the method returns, the inner map holds one entry for each distinct
		// class name put above, each with its own set.
		mapClassWithInjectionNameToFieldSet.put("pl.fenrolix.fragments.HelpMealsExercisesFragment", fieldSet);
	}
        
	/* (non-Javadoc)
	 * @see com.google.inject.AnnotationDatabase#fillAnnotationClassesAndMethods(java.util.HashMap)
	 */
	public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet)
	{
	}

	/* (non-Javadoc)
	 * @see com.google.inject.AnnotationDatabase#fillAnnotationClassesAndConstructors(java.util.HashMap)
	 */
	public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet)
	{
		// Annotation key for this method. It is kept separate from the field method's key because
		// a different outer map is passed in here.
		String 			injectClassName;
		// Inner map from a fully qualified class name to the set of its annotated constructors.
		Map<String, Set<String>>	mapClassWithInjectionNameToConstructorSet;
		// The only set this method builds. It goes to the single class stored below.
		Set<String>				constructorSet ;
		
		// The Guice Inject annotation, not the InjectView key used for fields. Each method fills
		// only its own argument.
		injectClassName = "com.google.inject.Inject";
		// Same get-or-create pattern as the field method, so any entries already under this key
		// are kept.
		mapClassWithInjectionNameToConstructorSet = mapAnnotationToMapClassWithInjectionNameToConstructorsSet.get(injectClassName);
		// A null result means no inner map exists yet. One is created and stored before the put
		// below, so the put reaches the caller's structure.
		if (mapClassWithInjectionNameToConstructorSet == null) {
			mapClassWithInjectionNameToConstructorSet = new HashMap();
			mapAnnotationToMapClassWithInjectionNameToConstructorsSet.put(injectClassName, mapClassWithInjectionNameToConstructorSet);
		}
		constructorSet = new HashSet();
		// "<init>" is the JVM's name for a constructor. The string holds no parameter types, so it
		// records that an annotated constructor exists without saying which overload.
		constructorSet.add("<init>");
		// StringEncryptor is the only class this method stores. A put under an existing key would
		// replace that class's set rather than add to it.
		mapClassWithInjectionNameToConstructorSet.put("pl.fenrolix.utils.StringEncryptor", constructorSet);
	}
	
	/* (non-Javadoc)
	 * @see com.google.inject.AnnotationDatabase#fillClassesContainingInjectionPointSet(java.util.HashSet)
	 */
	public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet)
	{
		// Adds to the caller's set without clearing it. Because HashSet ignores repeats, calling
		// this twice leaves the same contents as calling it once.
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.RememberDayFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.ShoppingListFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.ForgotPasswordFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.SettingsAccountFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.IntroFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.GuideFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.GuideListFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.SettingsWakeUpFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.CalendarMonthFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.CalendarYearFragment");
		// Every class keyed in the field map has a line in this list of forty-eight names.
		// Activities and fragments are mixed in one set.
		classesContainingInjectionPointsSet.add("pl.fenrolix.activities.RoboEventToolbarActivity");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.NewShoppingListFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.activities.IntroActivity");
		classesContainingInjectionPointsSet.add("pl.fenrolix.activities.WorkoutActivity");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.ProfileWeightFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.LoginFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.CalendarDayFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.MealIngredientsFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.OwnMealFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.ProfileFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.SettingsSubscriptionFragment");
		// RegisterActivity is listed here, but neither the field map nor the constructor map in
		// this class has an entry for it.
		classesContainingInjectionPointsSet.add("pl.fenrolix.activities.RegisterActivity");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.ProfileInfoFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.RegisterFigureFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.RegisterWakeUpFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.ProfileCreasesFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.ChangePasswordFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.SettingsNotificationFragment");
		// StringEncryptor is the one class here that comes from the constructor map rather than
		// the field map.
		classesContainingInjectionPointsSet.add("pl.fenrolix.utils.StringEncryptor");
		// LoginActivity, like RegisterActivity, is listed here without any field or constructor
		// entry in this class. It is a different name from LoginFragment, which does have fields.
		classesContainingInjectionPointsSet.add("pl.fenrolix.activities.LoginActivity");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.SettingsListFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.MealInformationFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.RegisterInfoFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.RegisterTargetFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.SettingsUnitsFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.CalendarFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.activities.MealActivity");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.HelpCrystalsFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.activities.GuideActivity");
		classesContainingInjectionPointsSet.add("pl.fenrolix.activities.HelpActivity");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.MealPreparationFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.FeedbackFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.ProfileCircumferencesFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.SettingsLanguageFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.RegisterEmailFragment");
		classesContainingInjectionPointsSet.add("pl.fenrolix.activities.MainActivity");
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.DashboardFragment");
		// The last of the forty-eight adds. The set now holds these names plus whatever the caller
		// put in before.
		classesContainingInjectionPointsSet.add("pl.fenrolix.fragments.HelpMealsExercisesFragment");
		
	}
	
	/* (non-Javadoc)
	 * @see com.google.inject.AnnotationDatabase#fillBindableClasses(java.util.HashSet)
	 */
	public void fillBindableClasses(HashSet<String> injectedClasses)
	{
		// Adds fully qualified type names to the caller's set. Android platform widgets, the
		// application's own view classes and third-party widget types are listed side by side.
		injectedClasses.add("android.widget.LinearLayout");
		injectedClasses.add("android.widget.GridView");
		injectedClasses.add("pl.fenrolix.views.FillImageView");
		injectedClasses.add("android.widget.ProgressBar");
		injectedClasses.add("com.rey.material.widget.RadioButton");
		injectedClasses.add("android.widget.FrameLayout");
		injectedClasses.add("android.widget.ImageView");
		// Support-library classes are listed under their own package names. A platform class with
		// the same simple name would be a different string.
		injectedClasses.add("android.support.v4.view.ViewPager");
		injectedClasses.add("android.widget.RadioGroup");
		injectedClasses.add("pl.fenrolix.views.SlidingTabLayout");
		// android.view.View is listed alongside its subclasses. Set membership is exact string
		// equality, so this entry does not add TextView, ImageView or any other subclass; each
		// must have its own line.
		injectedClasses.add("android.view.View");
		injectedClasses.add("android.support.v4.widget.DrawerLayout");
		injectedClasses.add("pl.fenrolix.views.LinePlotView");
		injectedClasses.add("com.rengwuxian.materialedittext.MaterialEditText");
		injectedClasses.add("pl.fenrolix.views.ObservableHorizontalScrollView");
		// The application's own view classes are listed by their full package names, like the
		// platform ones.
		injectedClasses.add("pl.fenrolix.views.ScrollViewPager");
		injectedClasses.add("com.rey.material.widget.Slider");
		injectedClasses.add("android.support.v7.widget.SwitchCompat");
		injectedClasses.add("pl.fenrolix.views.HorizontalProgressBar");
		injectedClasses.add("android.widget.TextView");
		injectedClasses.add("android.widget.ScrollView");
		injectedClasses.add("android.support.v7.widget.Toolbar");
		injectedClasses.add("android.widget.RelativeLayout");
		injectedClasses.add("android.widget.ListView");
		injectedClasses.add("pl.fenrolix.views.CustomSpinner");
		// The last unconditional add. Everything above is added on every call, whatever the
		// FragmentUtil flags say.
		injectedClasses.add("android.widget.EditText");
		// The platform FragmentManager is added only when FragmentUtil.hasNative is true. The flag
		// is read on each call, so the set depends on its value at that moment.
		if (FragmentUtil.hasNative) injectedClasses.add("android.app.FragmentManager");
		// Checked separately from the line above. Both FragmentManager types are added when both
		// flags are true, and neither when both are false.
		if (FragmentUtil.hasSupport) injectedClasses.add("android.support.v4.app.FragmentManager");
	}
}
