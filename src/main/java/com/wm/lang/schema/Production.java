/*
 * Models one grammar rule: a nonterminal and its alternatives, each a Symbol array.
 */
package com.wm.lang.schema;

class Production
{
	Symbol nonTerminal;
	Object[] alternatives;

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(nonTerminal);
		sb.append(" -> ");
		
		// Renders as "A -> b, c | d" plus a newline, commas within an alternative and bars between
		// alternatives.
		for (int i=0; i<alternatives.length; i++)
		{
			Symbol[] alternative = (Symbol[]) alternatives[i];
			for (int j=0; j < alternative.length; j++)
			{
				sb.append(alternative[j]);
				if (1+j != alternative.length)
					sb.append(", ");
			}
			if (1+i != alternatives.length)
				sb.append(" | ");
		}

		sb.append('\n');
		return sb.toString();
	}
}
