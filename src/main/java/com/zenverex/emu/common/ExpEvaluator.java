/*
 * Evaluates space-separated integer expressions whose variables a subclass resolves through
 * readVar. build splits the text on spaces and turns each word into an operator, hexadecimal
 * literal or variable token. It then reorders the tokens into postfix with a shunting-yard pass,
 * and evaluate runs the postfix tokens on an int stack. A built expression can be evaluated
 * repeatedly, and readVar is called again each time, so variables are read at evaluation time.
 * Comparisons and logical operators yield 1 or 0, and || and && treat values above 0 as true.
 */
package com.zenverex.emu.common;

import android.util.Log;

public abstract class ExpEvaluator {
	
	public abstract int readVar(String id);
	
	Token[] built;
	/**
	 * Each operator takes a three-character cell, so its index is position / 3: "(" is 0, ")" is
	 * 1, "||" is 2, "&&" is 3, and so on up to "/" at 13.
	 */
	static String op = "(  )  || && >  <  >= <= == != +  -  *  /  ";
	
	class OpToken extends Token {
		int op;
		public OpToken(int op) { this.op = op;}
		@Override
		public int precedence() { return op / 2; }
		@Override
		public int getValue(int... param) {
			if (op == 2) { return param[0] > 0 || param[1] > 0 ? 1 : 0; } else
			if (op == 3) { return param[0] > 0 && param[1] > 0 ? 1 : 0; } else 
			if (op == 4) { return param[0] > param[1] ? 1 : 0; } else 
			if (op == 5) { return param[0] < param[1] ? 1 : 0; } else
			if (op == 6) { return param[0] >= param[1] ? 1 : 0; } else 
			if (op == 7) { return param[0] <= param[1] ? 1 : 0; } else 
			if (op == 8) { return param[0] == param[1] ? 1 : 0; } else 
			if (op == 9) { return param[0] != param[1] ? 1 : 0; } else
			if (op == 10) { return param[0] + param[1]; } else
			if (op == 11) { return param[0] - param[1]; } else
			if (op == 12) { return param[0] * param[1]; } else
			if (op == 13) { return param[0] / param[1]; }
			return 0;
		}

		@Override
		public String toString() {
			return ExpEvaluator.op.substring(op * 3, op * 3 + 3).trim();
		}
	}
	
	private class ValToken extends Token {
		int value;
		public ValToken(int val) { value = val; }
		@Override
		public int precedence() { return -1; }
		@Override
		public int getValue(int... param) { return value; }
		@Override
		public String toString() {
			return Integer.toString(value);
		}
	}

	private class VarVal extends Token {
		String id;
		public VarVal(String id) { this.id = id; }
		@Override
		public int precedence() { return -1; }
		@Override
		public int getValue(int... param) { return readVar(id); }
	}

	private class Token {
		public int precedence() { return 0; }
		public int getValue(int... param) { return 0; }
	}
	
	public void build(String exp) {
		// Tokens must be separated by spaces. "1+2" is a single word, matches neither an operator
		// nor a hex number, and so becomes a variable.
		String[] words = exp.trim().split(" +");
		built = new Token[words.length];
		for (int i = 0; i < built.length; i++)
			built[i] = create(words[i]);
		built = toRPN(built);
	}
	
	public int evaluate() {
		return evaluate(built);
	}
	
	public int evaluate(String exp) {
		build(exp);
		return evaluate(built);
	}
	
	private int evaluate(Token[] tokens) {
		int[] stack = new int[tokens.length];
		int stp = 0;
		// Parentheses take array slots but produce no output, so the postfix array can end in
		// nulls; "( 1 )" gives one token followed by two nulls.
		for (int i = 0; i < tokens.length && tokens[i] != null; i++) {
			if (tokens[i].precedence() < 0) {
				stack[stp++] = tokens[i].getValue();
			} else {
				// The two topmost values are replaced by the result, with the left operand first:
				// for "7 2 -", 7 and 2 become 5.
				stack[stp - 2] = tokens[i].getValue(stack[stp - 2], stack[stp - 1]);
				stp--;
			}
		}
		return stack[0];
	}
	
	private Token[] toRPN(Token[] tokens) {
		int opp = 0, stp = 0;
		Token[] rpn = new Token[tokens.length];
		Token[] st = new Token[tokens.length];
		for (Token token : tokens) {
			if (token.precedence() < 0) { // v-val
				rpn[opp++] = token;
			}
			else if (((OpToken) token).op == 0) { // (
				st[stp++] = token;
			}
			else if (((OpToken) token).op == 1) { // )
				// Moves operators to the output until the matching "(" is reached, then drops that
				// "(".
				while (!(st[stp - 1].precedence() == 0 && ((OpToken) st[stp - 1]).op == 0))
					rpn[opp++] = st[--stp];
				stp--;
			}
			else { // op
				// Operators of equal or higher level are popped first, so operators of the same
				// level associate to the left: "8 - 2 - 1" becomes 8 2 - 1 - and gives 5. "(" has
				// level 0, so the popping stops there.
				while (stp != 0 && token.precedence() <= st[stp - 1].precedence())
					rpn[opp++] = st[--stp];
				st[stp++] = token;
			}
		}
		while (stp != 0)
			rpn[opp++] = st[--stp];
		return rpn;
	}
	
	private Token create(String thing) {
		if (op.contains(thing)) return new OpToken(op.indexOf(thing) / 3);
		try {
			// Literals are hexadecimal, so "10" is 16.
			return new ValToken(Integer.parseInt(thing, 16));
		} catch (RuntimeException e) {}
		return new VarVal(thing);
	}
	
	private void printTokens(Token[] tokens) {
		String thing = "";
		for (Token t : tokens) thing += t + " ";
		Log.i("exp", thing);
	}
	
	public static void main(String[] args) {
		/* Test */
		ExpEvaluator evaluator = new ExpEvaluator() {
			public int readVar(String id) {
				if (id.equals("p1") || id.equals("v1")) return 100;
				if (id.equals("p2") || id.equals("v2")) return 200;
				if (id.equals("p3")) return 3;
				return 0;
			}
		};
		// p1 == v1 is 1 and p3 < 3 is 0, so this prints 1 * ( 1 + 0 ) = 1.
		System.out.println(evaluator.evaluate("( p1 == v1 || p2 == v2 ) * ( 1 + ( p3 < 3 ) )"));
	}
}
