/*
 * Compares decimal integer strings digit by digit, so values with more digits than an int can hold
 * can still be ordered. compare reads each sign through isPositive and hands the magnitudes to
 * comparePositive, which strips leading zeros and compares digit counts before digits. strNumCmp
 * applies the same magnitude comparison to each run of digits inside file names, which puts "a2"
 * before "a10". The start-and-length overloads let callers test a substring without copying it.
 */
package com.baidu.netdisk.pickfile;

/**
 * 这里主要考虑到数字位数过多会超过int的表示范围的问题
 */
public class BigNumber {

	public static boolean isNumber(String value){
		return isNumber(value,0, value.length());
	}
	
	/**
	 * 判断是否是数字
	 */
	public static boolean isNumber(String value,int start,int length) {
		// A single character must be a digit. Longer spans may begin with '-', but every later
		// character must be a digit, so "-12" passes while "1-2" and "+1" fail. An empty span is
		// never a number.
		boolean isnumber = false;

		// 1 判断是否为单个数字
		if (length < 1){
			isnumber = false;
		}else if (length == 1){
			if (((int) value.charAt(start)) <= '9' && ((int) value.charAt(start)) >= '0')
				isnumber = true;
		}else if (((int) value.charAt(start)) <= '9' && ((int) value.charAt(start)) >= '0' || ((int) value.charAt(start)) == '-') {
			for (int i = start + 1; i < start + length; i++) {
				if (((int) value.charAt(i)) > '9' || ((int) value.charAt(i)) < '0')
					return false;
			}
			isnumber = true;
		}

		return isnumber;
	}

	/**
	 * 判断是否是正数
	 */
	public static boolean isPositive(String aV) {
		return isPositive(aV,0,aV.length());
	}
	
	
	/**
	 * 判断是否是正数
	 */
	public static boolean isPositive(String aV,int start,int length) {
		// Only the first character is checked, so any span not starting with '-' counts as
		// positive, including "0" and "007". A one-character span is treated as positive.
		if (length == 1)
			return true;
		if (((int) aV.charAt(start)) != '-'){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 大数比较 NumA>NumB return 1, NumA<NumB return -1, 相等 return 0
	 */
	public static int compare(String aString1, String aString2) {
		return compare(aString1,0,aString1.length(),aString2,0,aString2.length());
	}
	
	/**
	 * 大数比较 NumA>NumB return 1, NumA<NumB return -1, 相等 return 0
	 */
	public static int compare(String aString1,int start1,int length1, String aString2,int start2,int length2) {		
		// Mixed signs are settled by sign alone. For two negatives, the '-' is skipped and the
		// magnitude result is negated: compare("-5", "-12") compares 5 with 12, gets -1 and
		// returns 1.
		boolean isA_P = false;
		boolean isB_P = false;
		
		//判断两个数符号的正负
		isA_P = isPositive(aString1,start1,length1);
		isB_P = isPositive(aString2,start2,length2);
		
		//负数 小于 正数
		if (!isA_P && isB_P)
			return -1;
		
		if (isA_P && !isB_P)
			return 1;
		
		//正数比较
		if (isA_P && isB_P){
			return comparePositive(aString1,start1,length1,aString2,start2,length2);
		}else{
			
			//负数比较
			return comparePositive(aString1,start1+1,length1-1,aString2,start2+1,length2-1)*-1;
		}
		
	}
	
	/**
	 * 正数比较
	 */
	private static int comparePositive(String aString1,int start1,int length1, String aString2,int start2,int length2) {
		
		// Expects spans of digits only. start1 and start2 are advanced past leading zeros, while
		// startA and startB keep the original offsets for the zero scan. An all-zero or empty span
		// counts as zero, so "000" equals "0".
		int aComparedLength1;
		int aComparedLength2;
		boolean isA_Zero;
		boolean isB_Zero;
		int startA = start1;
		int startB = start2;
		
		isA_Zero = false;
		isB_Zero = false;
		
		//跳过字串前导零
		for (aComparedLength1 = 0; aComparedLength1 < length1&& (((int) aString1.charAt(startA + aComparedLength1)) == '0'); aComparedLength1++){			
			++start1;
		}
		
		//这个字串只有0
		if (aComparedLength1 >= length1){
			isA_Zero = true;
		}
		
		//取出未比较位数
		aComparedLength1 = length1 - aComparedLength1;

		//跳过字串前导零
		for (aComparedLength2 = 0; aComparedLength2 < length2 && ((int) aString2.charAt(startB + aComparedLength2)) == '0'; aComparedLength2++){
			++start2;
		}
			
		
		//这个字串只有0
		if (aComparedLength2 >= length2){
			isB_Zero = true;
		}
		
		//取出未比较位数
		aComparedLength2 = length2 - aComparedLength2;
		
		//如果两个数都为0 返回0 ==，否则有个为0则0 < 其他
		if (isA_Zero && isB_Zero){
			return 0;
		}else if(isA_Zero && !isB_Zero){
			return -1;
		}else if (!isA_Zero && isB_Zero){
			return 1;
		}
				
		//长度大的那个数比较大
		if (aComparedLength1 < aComparedLength2){
			return -1;
		}else if (aComparedLength1 > aComparedLength2){
			return 1;
		}else{
		
			//从高位到低位挨个比较
			for (int i = 0; i < aComparedLength1; ++i) {
				if (((int) aString1.charAt(start1 + i)) < ((int) aString2.charAt(start2 + i)))
					return -1;
				
				if (((int) aString1.charAt(start1 + i)) > ((int) aString2.charAt(start2 + i)))
					return 1;
			}
			
		}

		return 0;
	}
	
	/**
	 * 逐位比较排序，字串中除数字以外的字符按ASCII比较，数值按照数字大小来执行
	 */
	public static int strNumCmp(String nameA, String nameB) {
		
		// Walks both names in step. Non-digits compare by char code, a digit sorts before a
		// non-digit, and two digit runs compare by value. Runs that differ only in leading zeros
		// tie, so "a01" and "a1" return 0.
		int lengthA = nameA.length();
		int lengthB = nameB.length();
        int result = 0;
        int indexA = 0;
        int indexB = 0;

        for (; indexA < lengthA && indexB < lengthB; indexA += 1, indexB += 1) {
            char charA = nameA.charAt(indexA);
            char charB = nameB.charAt(indexB);

            // 如果当前字符都不为数字
            if (!isDigit(nameA, indexA) && !isDigit(nameB, indexB)) {
                if (charA != charB) {
                	return charA < charB ? -1 : 1;
                }
            } else {
                if (isDigit(nameA, indexA) && !isDigit(nameB, indexB)) {
                	// 数字小于非数字
                	return -1;
                } else if (!isDigit(nameA, indexA) && isDigit(nameB, indexB)) {
                    return 1;
                }

                // 取出A B当前的整段数字，按数值大小比较
                int endA = findLastNum(nameA, indexA);
                int endB = findLastNum(nameB, indexB);
                result = comparePositive(nameA, indexA, endA - indexA + 1, nameB, indexB, endB - indexB + 1);
                if (result != 0) {
                	return result;
                }
                // The indices jump to the last digit of each run, and the loop's increment then
                // moves past it. From here on the two indices can differ when the runs have
                // different lengths.
                indexA = endA;
                indexB = endB;
            }
        }

        // 公共部分相同时，较短的字串排在前面
    	if (indexA < lengthA && indexB >= lengthB) {
    		return 1;
    	} else if (indexA >= lengthA && indexB < lengthB) {
    		return -1;
    	}
        
        return result;
    }

    // 返回从start开始的连续数字中最后一位的位置
    private static int findLastNum(String name, int start) {
        // Returns the index of the last digit in the run that starts at start, so for "x123y" from
        // index 1 it gives 3. A run ending at the string's end gives length - 1.
        for (int index = start; index < name.length(); index++) {
            char c = name.charAt(index);
            if (c < '0' || c > '9') {
                return index - 1;
            }
        }
        return name.length() - 1;
    }
	
    private static boolean isDigit(String name, int index) {
        char c = name.charAt(index);

        return (c >= '0' && c <= '9') ? true : false;
    }	

}
