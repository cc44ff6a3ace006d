package com.lanreren.pattern;

import com.lanreren.data.outapi.Rate;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * Special pattern to match a rate expression as a single pattern token that may be used as a separator in other
 * patterns. Accepted syntax is: spaces+digits+"%". Unlimited spaces may exist before the digits. The digit
 * expression admits a decimal point with up to three decimals as well.
 *
 */
public final class RatePattern extends PatternNode{

	/**
	 * Rate matched.
	 */
	private Rate rate=Rate.NOT_A_RATE;

	/**
	 * Initial position of the number within the matched section
	 */
	private int start;

	/**
	 * Position after the '%' sign that ends the matched section.
	 */
	private int end;

	@Override
	public final int match(ReaderText text,int index){
		assert text!=null;
		assert index>=0;
		//all digits read, ignoring the decimal point
		int valor=0;
		//0 before the decimal point, then 10 raised to the number of decimals
		int divisor=0;
		int p;
		char c;

		//skip leading spaces
		p=index-1;
		// Reset on every call, so a failed match leaves getRate returning NOT_A_RATE. start is
		// updated only once a digit is found.
		rate=Rate.NOT_A_RATE;
		read_entera:for(;;){
			p++;
			c=text.seeChar(p);
			try{
				// Leading spaces may not run into a new text unit. The starting index itself may
				// open one.
				if(p!=index && text.isNewTextUnit(p))return -1;
			}catch(IOException e){
				return -1;
			}
			switch(c){
			case ' ':
			case '\u00a0':
			case '\t':
				continue read_entera;
			case '\ufffe':
			case '\uffff':
				return -1;
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				//Accepted digit, now leave the loop
				start=p;
				valor=10*valor+(c-'0');
				break read_entera;
			default:
				return -1;
			}
		}

		//read the digit
		read_digit:for(;;){
			p++;
			c=text.seeChar(p);
			try{
				// The whole number, up to and including the '%', must lie in one text unit.
				if(text.isNewTextUnit(p))return -1;
			}catch(IOException e){
				return -1;
			}
			switch(c){
			case '%':
				break read_digit;
			case '.':
				//decimal point
				if(divisor!=0)return -1;
				divisor=1;
				continue read_digit;
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				//digit, at most three decimals are accepted
				if(divisor>=1000)return -1;
				valor=10*valor+(c-'0');
				divisor*=10;
				continue read_digit;
			case '\ufffe':
			case '\uffff':
				return -1;
			default:
				return -1;
			}
		}
		//build the number
		if(divisor==0){
			rate= Rate.of(valor);
		}else{
			rate= Rate.of(valor).div(divisor);
		}
		// The match ends after the '%'.
		end=p+1;
		return end;
	}

	@Override
	public final char firstChar(){
		return '\ufffe';
	}

	/**
	 * @return true
	 */
	@Override
	public final boolean consumesText(){
		return true;
	}

	public final Rate getRate(){
		return rate;
	}

	/**
	 * @return the start of the rate expression after spaces (if any).
	 */
	public final int getStart(){
		return start;
	}
}
